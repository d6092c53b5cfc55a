/*
 * Builds the bookshelf from two tables. Every download-table row becomes an item typed by typeOf;
 * a bookmark-table row is added as type 1 only when its content id is not already among the
 * downloads; the merged list is then sorted by updateOrder, newest first. getShelfItems,
 * findBooks, getFolders and getBooks all derive from that merged list, so each call re-reads both
 * tables. The update, delete and position-saving methods write straight to the tables through
 * DownloadDb and BookMarkDbManager, and folders exist only as folder_name values on download rows.
 * The singleton keeps the application context, which only clearUserBooks uses, for the recent-read
 * store.
 */
package com.obletec.bplusc.bookshelf;

import android.content.ContentValues;
import android.content.Context;

import com.obletec.bplusc.database.BookMarkDbManager;
import com.obletec.bplusc.database.DownloadDb;
import com.obletec.bplusc.database.form.BookMarkItem;
import com.obletec.bplusc.database.form.BookMarkList;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.database.form.ChapterData;
import com.obletec.bplusc.recentlyread.RecentReadSaver;
import com.obletec.bplusc.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 描述：书架的数据。download表的每条记录是一本书（在线书、下载的内容或本地文件），bookmark表的条目是书架书签
 * （download表已有的内容不再列出）；最近读过的在前。文件夹是download表的folder_name。阅读器经这里保存阅读位置。
 */
public final class BookshelfManager {
    private static BookshelfManager instance;

    private final Context context;

    private BookshelfManager(Context context) {
        // The application context is kept so that the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized BookshelfManager getInstance(Context context) {
        if (instance == null) {
            instance = new BookshelfManager(context);
        }
        return instance;
    }

    /** 书架上的全部书，最近读过的在前（同时的按记录的先后，后加的在前） */
    private static List<BookshelfItem> allBooks() {
        List<BookshelfItem> books = new ArrayList<BookshelfItem>();
        // Content ids of the download rows, used to drop bookmark rows for the same content.
        Set<String> ids = new HashSet<String>();
        // Rows come back in the _id order this query asks for. Collections.sort is stable, so rows
        // with equal updateOrder keep that order.
        for (BookRecord record : DownloadDb.getInstance().query(null, null, "_id", true)) {
            books.add(new BookshelfItem(typeOf(record), record));
            ids.add(record.contentId);
        }
        for (BookMarkItem mark : BookMarkDbManager.getInstance().queryAll()) {
            // A bookmark whose content is already a download row is skipped, so each downloaded
            // content id appears only once from the download side.
            if (!ids.contains(mark.contentId)) {
                books.add(new BookshelfItem(1, toRecord(mark)));
            }
        }
        Collections.sort(books, new Comparator<BookshelfItem>() {
            @Override
            public int compare(BookshelfItem a, BookshelfItem b) {
                // The arguments are swapped to sort in descending order, so updateOrder 200 comes
                // before 100. Long.compare avoids the overflow that subtracting and casting to int
                // could cause.
                return Long.compare(b.record.updateOrder, a.record.updateOrder);
            }
        });
        return books;
    }

    /** 没有内容编号或内容类型是文件格式的为本地文件，有下载地址、文件或章节的为下载的内容，其余为在线书 */
    private static int typeOf(BookRecord r) {
        // An empty content id, or a local format such as contentType "PDF", gives type 4. This is
        // checked before any download field.
        if (StringUtils.isEmpty(r.contentId) || FileExtensions.isLocalFormat(r.contentType)) {
            return 4;
        }
        // chapters and fascicleList must be non-null here, because isEmpty is called on both.
        if (!StringUtils.isEmpty(r.url) || !StringUtils.isEmpty(r.filePath) || !r.chapters.isEmpty()
                || !r.fascicleList.isEmpty()) {
            return 3;
        }
        return 2;
    }

    /** 书架书签的记录：书签编号为mark_id，阅读位置为章节和章内位置，小封面作备用封面 */
    private static BookRecord toRecord(BookMarkItem mark) {
        BookRecord r = new BookRecord();
        r.contentId = mark.contentId;
        r.contentName = mark.contentName;
        r.title = mark.contentName;
        r.contentType = mark.contentType;
        r.authorName = mark.authorName;
        r.coverUrl = mark.coverUrl;
        r.backupCoverUrl = mark.smallCoverUrl;
        r.imagePath = mark.localPath;
        r.readProgress = mark.readProgress;
        // chapterInfo must be non-null. Its markId, chapter and position become the record's
        // reading position.
        r.bookmarkId = mark.chapterInfo.markId;
        r.chapterId = mark.chapterInfo.chapterId;
        r.chapterName = mark.chapterInfo.chapterName;
        r.page = mark.chapterInfo.position;
        // The stored update time is parsed so that bookmark items take part in the newest-first
        // sort.
        r.updateOrder = TimeUtils.parseStoredTime(mark.chapterInfo.updateTime);
        return r;
    }

    /**
     * 书架的一层：folder为null时是不在文件夹里的书和各文件夹（排在其中最近读过的书的位置），否则是该文件夹里的书
     */
    List<BookshelfItem> getShelfItems(String folder) {
        List<BookshelfItem> items = new ArrayList<BookshelfItem>();
        List<String> folders = new ArrayList<String>();
        // The walk follows the already sorted list, so a folder item lands at the position of its
        // most recently read book. For example, books A (folder X), B (no folder) and C (folder X)
        // give X, then B.
        for (BookshelfItem book : allBooks()) {
            String name = book.record.folderName;
            // Inside a folder, books from other folders and unfiled books are left out.
            if (folder != null) {
                if (folder.equals(name)) {
                    items.add(book);
                }
            }
            else if (StringUtils.isEmpty(name)) {
                items.add(book);
            }
            else if (!folders.contains(name)) {
                folders.add(name);
                BookRecord record = new BookRecord();
                record.folderName = name;
                record.contentName = name;
                items.add(new BookshelfItem(5, record));
            }
        }
        return items;
    }

    /** 书名含有text（不分大小写）的书，文件夹里的也算 */
    List<BookshelfItem> findBooks(String text) {
        List<BookshelfItem> found = new ArrayList<BookshelfItem>();
        for (BookshelfItem book : allBooks()) {
            // Books with no name never match, and text must be non-null. Both sides are
            // lower-cased in the default locale. Folder items never match because allBooks yields
            // only books.
            if (book.record.contentName != null
                    && book.record.contentName.toLowerCase().contains(text.toLowerCase())) {
                found.add(book);
            }
        }
        return found;
    }

    /** 文件夹名，最近读过的在前 */
    public List<String> getFolders() {
        List<String> folders = new ArrayList<String>();
        // Folders come in the order getShelfItems gives them, that is, by the position of each
        // folder's most recently read book.
        for (BookshelfItem item : getShelfItems(null)) {
            if (item.type == 5) {
                folders.add(item.record.folderName);
            }
        }
        return folders;
    }

    /** 书架上服务端的书（本地文件以外）的记录，最近读过的在前 */
    public List<BookRecord> getBooks() {
        List<BookRecord> books = new ArrayList<BookRecord>();
        for (BookshelfItem item : allBooks()) {
            // Bookmark items (type 1) are kept; only local files (type 4) are left out.
            if (item.type != 4) {
                books.add(item.record);
            }
        }
        return books;
    }

    /** 写回一项的文件夹；书架书签没有文件夹 */
    public void updateItem(BookshelfItem item) {
        // Bookmark items have no download row, so they are skipped. For the other types, the row
        // is found by the record's _id.
        if (item.type != 1) {
            ContentValues values = new ContentValues();
            values.put("folder_name", item.record.folderName);
            DownloadDb.getInstance().update(values, "_id=?", new String[] { String.valueOf(item.record.id) });
        }
    }

    /** 写回整条下载记录 */
    public void updateBook(BookRecord book) {
        DownloadDb.getInstance().update(book);
    }

    /** 删除内容的书架书签 */
    public void deleteShelfBookmark(String contentId) {
        BookMarkDbManager.getInstance().deleteByContentId(contentId);
    }

    /** 删除在线书（内容的下载记录，没有文件） */
    public void deleteOnlineBook(String contentId) {
        DownloadDb.getInstance().deleteByContentId(contentId);
    }

    /** 删除本地文件的记录；deleteFile为true时文件也删去 */
    public void deleteDownloadBook(BookRecord book, boolean deleteFile) {
        // The row is removed first. The file is deleted only on request, and deleteFile ignores an
        // empty path.
        DownloadDb.getInstance().delete(book);
        if (deleteFile) {
            deleteFile(book.filePath);
        }
    }

    /**
     * 按章节（分册）下载的内容：各章节的记录（行号为0，代表一个章节），最后是整本的下载记录；没有记录时为空
     */
    public List<BookRecord> getChapterRecords(BookRecord book) {
        List<BookRecord> records = new ArrayList<BookRecord>();
        // Looks up the stored row by content id only; nothing else is read from the caller's
        // record.
        BookRecord stored = DownloadDb.getInstance().findByContentId(book.contentId);
        if (stored == null) {
            return records;
        }
        // Chapters come first, then fascicles. id is never set on these records, so it keeps the 0
        // that deleteRecord treats as a single chapter.
        List<ChapterData> chapters = new ArrayList<ChapterData>(stored.chapters);
        chapters.addAll(stored.fascicleList);
        for (ChapterData chapter : chapters) {
            BookRecord record = new BookRecord();
            record.contentId = stored.contentId;
            record.contentName = stored.contentName;
            record.contentType = stored.contentType;
            record.chapterId = chapter.chapterId;
            record.chapterName = chapter.chapterName;
            record.url = chapter.url;
            record.filePath = chapter.filePath;
            record.totalSize = chapter.fileSize;
            record.downloadedSize = chapter.downloadedSize;
            record.status = chapter.status;
            records.add(record);
        }
        // The whole-book row closes the list, so 2 chapters and 1 fascicle give 4 records.
        records.add(stored);
        return records;
    }

    /**
     * 删除一条下载记录和下载到的文件：行号为0的是一个章节，否则是整本（连同各章节）
     */
    public void deleteRecord(BookRecord record) {
        // id 0 marks a chapter record built by getChapterRecords, so only that chapter's entry and
        // file are removed.
        if (record.id == 0) {
            DownloadDb.getInstance().deleteChapter(record.contentId, record.chapterId);
            deleteFile(record.filePath);
            return;
        }
        // For a whole book, the chapter and fascicle files go first, then the main file, then the
        // row.
        for (ChapterData chapter : record.chapters) {
            deleteFile(chapter.filePath);
        }
        for (ChapterData chapter : record.fascicleList) {
            deleteFile(chapter.filePath);
        }
        deleteFile(record.filePath);
        DownloadDb.getInstance().delete(record);
    }

    private static void deleteFile(String path) {
        if (!StringUtils.isEmpty(path)) {
            // The result of delete is ignored, so a file that is already missing raises no error.
            new File(path).delete();
        }
    }

    /** 切换用户时：去掉上一个用户的书架书签和最近阅读 */
    public void clearUserBooks() {
        BookMarkDbManager.getInstance().clearBookmarks();
        // Recent reading is emptied by saving an empty list over it.
        new RecentReadSaver(context).save(new BookMarkList());
    }

    private static ContentValues position(String chapterId, String chapterName) {
        ContentValues values = new ContentValues();
        values.put("chapter_id", chapterId);
        values.put("chapter_name", chapterName);
        // update_order is set to now, so the book moves to the front of the newest-first shelf
        // sort.
        values.put("update_order", System.currentTimeMillis());
        return values;
    }

    /**
     * 本地文件（按路径）的阅读位置：章节、章内位置offset（数字）和进度文字text
     */
    public void updateLocalBookMark(String path, String chapterId, String chapterName, String offset, String text) {
        ContentValues values = position(chapterId, chapterName);
        // offset arrives as text and is stored as a number in the page column.
        values.put("page", StringUtils.parseInt(offset, 0));
        values.put("read_progress", text);
        // A null path becomes the string "null" through String.valueOf, which is then used as the
        // match value.
        DownloadDb.getInstance().update(values, "path=?", new String[] { String.valueOf(path) });
    }

    /**
     * 内容的阅读位置（type为内容类型，1为图书；页面文字text书架不用）：写进它的下载记录和书架书签，书架书签待同步
     */
    public void saveBookmark(int type, String contentId, String chapterId, String chapterName, int offset, String text) {
        String[] args = { String.valueOf(contentId) };
        ContentValues values = position(chapterId, chapterName);
        values.put("page", offset);
        // The offset is stored as page on every download row with this content id.
        DownloadDb.getInstance().update(values, "content_id=?", args);
        // A fresh ContentValues is built because the bookmark table stores the offset as position
        // and also sets status 1, which marks the bookmark as waiting for sync.
        values = position(chapterId, chapterName);
        values.put("position", offset);
        values.put("status", 1);
        BookMarkDbManager.getInstance().update(values, "content_id=?", args);
    }
}
