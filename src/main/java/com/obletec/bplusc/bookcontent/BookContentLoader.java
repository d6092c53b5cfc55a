/*
 * Builds a chapter table from one or more UTF-8 text files once, under the object lock, then
 * serves chapters from it as PageData. loadChapter runs prepare and readChapter on a worker thread
 * shared by every loader and posts the outcome to the main thread. The stopped flag is checked
 * only at delivery, so queued work still runs but its result is dropped. release clears the table,
 * so a later call reads the files again.
 */
package com.obletec.bplusc.bookcontent;

import android.os.Handler;
import android.os.Looper;

import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.database.form.ChapterData;
import com.obletec.bplusc.localbook.model.BookInfo;
import com.obletec.bplusc.localbook.model.PageLocation;
import com.obletec.bplusc.meb.listener.MebListener;
import com.obletec.bplusc.presenter.model.ChapterListRsp;
import com.obletec.bplusc.presenter.model.ChapterListRsp_ChapterInfo;
import com.obletec.bplusc.reader.page.PageData;
import com.obletec.bplusc.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * 描述：下载到本地的一本书的内容：正文文件（分册书为各分册的文件，按分册顺序）以"第N章"开头的行分章，开头一行是书名（分册名）。
 * 一章的内容是标题和各段，每段一个p元素；正文位置按文字计，与在线阅读时服务端给的章节一致。章节ID是章的序号，分册书为
 * "分册序号-章序号"。章节在工作线程上读出，在主线程交给MebListener：onDataLoaded(PageData, 类型)；文件读不出时
 * onError(101, 类型, 章节ID)，书中没有该章时onError(102, 类型, 章节ID)。stop或release后不再交出结果。
 */
public class BookContentLoader {
    public static final int ERROR_FILE = 101;

    public static final int ERROR_CHAPTER = 102;

    /**
     * A trimmed line is a heading when it starts with the chapter marker, a run of Arabic or
     * Chinese numerals and one of the two heading characters; anything may follow.
     */
    private static final Pattern HEADING = Pattern.compile("第[0-9一二三四五六七八九十百千零]+[章回].*");

    /**
     * Static and single-threaded, so chapter loads from all loaders run one at a time in
     * submission order.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    /** 一章：ID、所在分册的书名行、标题和各段 */
    private static final class Chapter {
        String id;

        String partTitle;

        List<String> paragraphs = new ArrayList<String>();
    }

    private final List<String> files = new ArrayList<String>();

    private final MebListener listener;

    private final BookInfo bookInfo;

    private final String bookName;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Null until prepare succeeds and again after release; when set it holds the chapters of every
     * readable file in file order.
     */
    private List<Chapter> chapters;

    private String path;

    private volatile boolean stopped;

    public BookContentLoader(String filePath, MebListener listener) {
        files.add(filePath);
        this.listener = listener;
        bookInfo = null;
        bookName = null;
    }

    /**
     * 分册书：各分册的文件依下载记录中分册的顺序
     */
    public BookContentLoader(BookRecord record, MebListener listener) {
        for (ChapterData part : record.fascicleList) {
            files.add(part.filePath);
        }
        this.listener = listener;
        bookInfo = new BookInfo(StringUtils.parseInt(record.chargeMode, 0));
        bookName = record.contentName;
    }

    /**
     * 读出章节表；未调用时在第一次读取时读出
     */
    public final synchronized boolean prepare() {
        if (chapters != null) {
            return true;
        }
        List<Chapter> list = new ArrayList<Chapter>();
        // Set once any file is read to its end; missing or unreadable files are skipped, so one
        // good part is enough to load.
        boolean read = false;
        for (int part = 0; part < files.size(); part++) {
            File file = files.get(part) == null ? null : new File(files.get(part));
            if (file == null || !file.isFile()) {
                continue;
            }
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                String title = null;
                Chapter chapter = null;
                // Chapter numbers restart at 1 in each file.
                int number = 0;
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    if (line.trim().isEmpty()) {
                        continue;
                    }
                    if (HEADING.matcher(line.trim()).matches()) {
                        chapter = new Chapter();
                        chapter.partTitle = title;
                        // With two files, the third heading of the second file gets id "2-3"; with
                        // one file it is just "3".
                        chapter.id = (files.size() > 1 ? (part + 1) + "-" : "") + ++number;
                        list.add(chapter);
                        // The trimmed heading falls through and is stored as the first paragraph,
                        // so every chapter's paragraphs begin with its heading and are never
                        // empty.
                        line = line.trim();
                    }
                    else if (chapter == null) {
                        // Only the first non-blank line before the first heading becomes the part
                        // title; other lines before a heading are dropped.
                        title = title == null ? line.trim() : title;
                        continue;
                    }
                    chapter.paragraphs.add(line);
                }
                read = true;
            }
            catch (IOException e) {
                // 读不出的文件当作没有
            }
        }
        // If no file could be read, chapters stays null so the next call tries again; readable
        // files with no headings give an empty table and true.
        chapters = read ? list : null;
        return read;
    }

    /**
     * 保存封面截图的路径；正文文件没有封面，不写
     */
    public final void setPath(String path) {
        this.path = path;
    }

    /**
     * 在工作线程上读出chapterId的一章（为null时是第一章），结果以type交给监听者
     */
    public final void loadChapter(final String chapterId, final int type) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                // Running prepare here lets a null result be told apart as a file failure
                // (ERROR_FILE) or a missing chapter (ERROR_CHAPTER).
                final boolean ok = prepare();
                final PageData data = ok ? readChapter(chapterId) : null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread, so a stop between reading and delivery still
                        // suppresses the callback.
                        if (stopped || listener == null) {
                            return;
                        }
                        if (data != null) {
                            listener.onDataLoaded(data, type);
                        }
                        else {
                            listener.onError(ok ? ERROR_CHAPTER : ERROR_FILE, type, chapterId);
                        }
                    }
                });
            }
        });
    }

    /**
     * 在当前线程上读出chapterId的一章（为null时是第一章）
     *
     * @return 文件读不出或没有该章时为null
     */
    public final PageData readChapter(String chapterId) {
        final List<Chapter> chapters;
        // The reference is taken under the lock, so a concurrent release does not change the list
        // walked below.
        synchronized (this) {
            if (!prepare()) {
                return null;
            }
            chapters = this.chapters;
        }
        for (int i = 0; i < chapters.size(); i++) {
            Chapter c = chapters.get(i);
            // With an id, only a case-insensitive id match qualifies; with null, only index 0
            // does.
            if (chapterId != null && !chapterId.equalsIgnoreCase(c.id) || chapterId == null && i > 0) {
                continue;
            }
            StringBuilder html = new StringBuilder();
            StringBuilder text = new StringBuilder();
            for (String p : c.paragraphs) {
                // & is escaped before < and >, otherwise the entities they produce would be
                // escaped a second time.
                html.append("<p>").append(p.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</p>");
                text.append(p);
            }
            // Paragraphs are joined without separators: a 5-character heading plus a 2-character
            // paragraph gives text length 7 and one page spanning 0 to 7.
            PageData data = new PageData(0, text.length(), text.toString());
            data.chapterId = c.id;
            data.chapterName = c.paragraphs.get(0);
            data.content = html.toString().toCharArray();
            data.chapterIndex = i;
            data.chapterNum = i + 1;
            if (i > 0) {
                data.prevChapterId = chapters.get(i - 1).id;
                data.prevChapterName = chapters.get(i - 1).paragraphs.get(0);
            }
            if (i + 1 < chapters.size()) {
                data.nextChapterId = chapters.get(i + 1).id;
                data.nextChapterName = chapters.get(i + 1).paragraphs.get(0);
            }
            data.pageLocations = new Vector<PageLocation>();
            data.pageLocations.add(new PageLocation(fileOf(c), 0, text.length()));
            data.pageCount = 1;
            return data;
        }
        return null;
    }

    private String fileOf(Chapter c) {
        int dash = c.id.indexOf('-');
        // Id "2-3" has its dash at index 1, giving part 2 and files index 1; an id without a dash
        // maps to the first file.
        return files.get(dash < 0 ? 0 : Integer.parseInt(c.id.substring(0, dash)) - 1);
    }

    public final String getFirstChapterId() {
        return prepare() && !chapters.isEmpty() ? chapters.get(0).id : null;
    }

    /**
     * @return 分册书的计费方式，单本的正文文件没有时为null
     */
    public final BookInfo getBookInfo() {
        return bookInfo;
    }

    /**
     * 目录：分册书每个分册先有一项分册名（类型2），其后是各章（类型3）
     *
     * @return 文件读不出时为null
     */
    public final ChapterListRsp getChapterList() {
        final List<Chapter> chapters;
        synchronized (this) {
            if (!prepare()) {
                return null;
            }
            chapters = this.chapters;
        }
        // The title is the record's content name when built from a record, else the first
        // chapter's part title, or null when there are no chapters.
        ChapterListRsp rsp = new ChapterListRsp(bookName != null || chapters.isEmpty() ? bookName : chapters.get(0).partTitle, null);
        String part = null;
        for (Chapter c : chapters) {
            // Part entries (type 2, no id) appear only for multi-file books, each time the part
            // title differs from the previous chapter's.
            if (files.size() > 1 && c.partTitle != null && !c.partTitle.equals(part)) {
                part = c.partTitle;
                rsp.getChapterList().add(new ChapterListRsp_ChapterInfo(part, 2, null));
            }
            rsp.getChapterList().add(new ChapterListRsp_ChapterInfo(c.paragraphs.get(0), ChapterListRsp_ChapterInfo.TYPE_CHAPTER, c.id));
        }
        return rsp;
    }

    /**
     * 不再交出尚未交出的结果
     */
    public final void stop() {
        stopped = true;
    }

    public final synchronized void release() {
        stopped = true;
        chapters = null;
    }
}
