/*
 * Turns a multi-chapter (or volume) download reply into one BatchDownloadChapterInfo per chapter
 * element, in reply order. The file size goes through DownloadUrlBuilder.parseLong, so a missing
 * or non-numeric size becomes 0.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.model.BatchDownloadChapterInfo;
import com.obletec.bplusc.presenter.result.DescriptionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：多章（或分册）下载地址应答的解析：各chapter元素（属性chapterId、chapterName、url、
 * urlExtraInfo、downloadParam、dataType、fileSize）
 */
public final class BatchChapterParser {
    private BatchChapterParser() {
    }

    /**
     * 应答为null时为null
     */
    public static List<BatchDownloadChapterInfo> parse(DescriptionResult root) {
        if (root == null) {
            return null;
        }
        // A reply with no chapter element gives an empty list, not null, so null here means only
        // that there was no reply. A missing attribute is passed on as null.
        List<BatchDownloadChapterInfo> list = new ArrayList<BatchDownloadChapterInfo>();
        for (DescriptionResult item : root.getChildren("chapter")) {
            list.add(new BatchDownloadChapterInfo(item.getAttribute("chapterId"), item.getAttribute("chapterName"),
                    item.getAttribute("url"), item.getAttribute("urlExtraInfo"), item.getAttribute("downloadParam"),
                    item.getAttribute("dataType"), DownloadUrlBuilder.parseLong(item.getAttribute("fileSize"))));
        }
        return list;
    }
}
