/*
 * Rebuilds a chapter from a downloaded book. It looks up the content's download record and reads
 * the chapter through BookContentLoader, from the single file path or, when there is none, from
 * the record itself. The result is wrapped as a one-page ChapterInfo2Rsp marked isCached. Only
 * content type "1" is served; any other type returns null at once.
 */
package com.obletec.bplusc.reader;

import com.obletec.bplusc.bookcontent.BookContentLoader;
import com.obletec.bplusc.database.DownloadDb;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp_PageInfo;
import com.obletec.bplusc.reader.page.PageData;
import com.obletec.bplusc.util.StringUtils;

import java.util.ArrayList;

/**
 * 描述：已下载的章节。图书（内容类型1）的一章从下载记录中的正文文件读出，作为只有一页的章节交给阅读页（isCached）。
 */
public final class ChapterDownloadCache {
    private ChapterDownloadCache() {
    }

    /**
     * @return 没有下载或下载中没有该章时为null
     */
    public static ChapterInfo2Rsp readChapter(String contentType, String contentId, String chapterId) {
        // The download database is queried only for type "1" and a non-null content id.
        BookRecord record = "1".equals(contentType) && contentId != null ? DownloadDb.getInstance().findByContentId(contentId) : null;
        // && binds tighter than ||, so the result is null when there is no record, or when the
        // record has neither a file path nor any volumes.
        if (record == null || StringUtils.isEmpty(record.filePath) && record.fascicleList.isEmpty()) {
            return null;
        }
        // With no file path the loader is given the whole record (its volume list); otherwise it
        // gets the file path.
        BookContentLoader loader = StringUtils.isEmpty(record.filePath) ? new BookContentLoader(record, null)
                : new BookContentLoader(record.filePath, null);
        PageData data = loader.readChapter(chapterId);
        if (data == null) {
            return null;
        }
        ChapterInfo2Rsp rsp = new ChapterInfo2Rsp();
        rsp.setChapterId(data.chapterId);
        rsp.setChapterName(data.chapterName);
        rsp.setPrevChapterId(data.prevChapterId);
        rsp.setPrevChapterName(data.prevChapterName);
        rsp.setNextChapterId(data.nextChapterId);
        rsp.setNextChapterName(data.nextChapterName);
        ChapterInfo2Rsp_PageInfo page = new ChapterInfo2Rsp_PageInfo();
        // The page's length and the chapter's content length both come from data.getLength().
        page.setLength(data.getLength());
        page.setContent(new String(data.content));
        ArrayList<ChapterInfo2Rsp_PageInfo> pages = new ArrayList<ChapterInfo2Rsp_PageInfo>();
        pages.add(page);
        rsp.setPageInfoList(pages);
        rsp.setPageCount(1);
        rsp.setContentLength(data.getLength());
        rsp.chapterOrder = data.chapterNum;
        // The charge mode comes from the download record, not from the chapter; fields not set
        // here keep ChapterInfo2Rsp's defaults.
        rsp.chargeMode = record.chargeMode;
        rsp.isCached = true;
        return rsp;
    }
}
