/*
 * Maps rows of the download table to BookRecord objects and rows of the chapter table to the
 * ChapterData lists inside them, and writes both back. A record's chapters are linked to it only
 * by content_id. Reads attach every chapter row with that id, split by the is_fascicle flag into
 * chapters or fascicleList, and the delete methods remove chapter rows by the same key before the
 * download row. toValues and read are the single column mapping in each direction, so a new column
 * must appear in both and in DatabaseManager's CREATE TABLE. Each call gets the writable database
 * from DatabaseManager anew.
 */
package com.obletec.bplusc.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.database.form.ChapterData;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：download表（本地书、下载记录及其阅读位置）和chapter表（各书的章节与分册下载）的读写
 */
public final class DownloadDb {
    private static final String TABLE = "download";

    /**
     * Created lazily under the class lock; holds no state of its own.
     */
    private static DownloadDb instance;

    private DownloadDb() {
    }

    public static synchronized DownloadDb getInstance() {
        if (instance == null) {
            instance = new DownloadDb();
        }
        return instance;
    }

    private static SQLiteDatabase db() {
        return DatabaseManager.getInstance().getWritableDatabase();
    }

    /**
     * 按内容编号取记录（连同其章节和分册），没有时为null
     */
    public BookRecord findByContentId(String contentId) {
        // Returns before querying, because Android does not allow null selection arguments.
        if (contentId == null) {
            return null;
        }
        return query("content_id=?", new String[] { contentId });
    }

    /**
     * 符合条件的第一条记录，没有时为null
     */
    public BookRecord query(String where, String[] args) {
        // Ordered by _id ascending, so the oldest matching row is returned; all matches and their
        // chapters are still loaded.
        List<BookRecord> list = query(where, args, "_id", false);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 符合条件的记录，按orderBy排序（desc为true时降序）；orderBy为null时按插入顺序
     */
    public List<BookRecord> query(String where, String[] args, String orderBy, boolean desc) {
        // Direction is appended only when a column is given, e.g. ("update_order", true) becomes
        // "update_order DESC" and (null, true) stays null.
        String order = orderBy == null ? null : orderBy + (desc ? " DESC" : " ASC");
        List<BookRecord> list = new ArrayList<BookRecord>();
        Cursor cursor = db().query(TABLE, null, where, args, null, null, order);
        try {
            while (cursor.moveToNext()) {
                list.add(read(cursor));
            }
        }
        finally {
            cursor.close();
        }
        // Chapters are loaded after the download cursor is closed, costing one extra query per
        // record.
        for (BookRecord record : list) {
            readChapters(record);
        }
        return list;
    }

    public boolean exists(String where, String[] args) {
        // Only _id is selected because only existence matters; the cursor is closed in finally.
        Cursor cursor = db().query(TABLE, new String[] { "_id" }, where, args, null, null, null);
        try {
            return cursor.moveToFirst();
        }
        finally {
            cursor.close();
        }
    }

    /**
     * values may hold any subset of columns; returns the number of rows changed.
     */
    public int update(ContentValues values, String where, String[] args) {
        return db().update(TABLE, values, where, args);
    }

    /**
     * 按行号写回整条记录
     */
    public int update(BookRecord record) {
        // Writes every mapped column, nulls included, over the row with this _id; chapter rows are
        // left untouched.
        return db().update(TABLE, toValues(record), "_id=?", new String[] { String.valueOf(record.id) });
    }

    /**
     * 新增一条记录，记下行号
     */
    public long insert(BookRecord record) {
        // SQLite returns -1 when the row is rejected, and that -1 is stored in record.id as well;
        // larger row ids are narrowed to int.
        long rowId = db().insert(TABLE, null, toValues(record));
        record.id = (int) rowId;
        return rowId;
    }

    /**
     * 新增一条记录及其章节（chapters）和分册（fascicleList）
     */
    public long insertWithChapters(BookRecord record) {
        // The download row is written first, then chapters with is_fascicle 0 and fascicles with
        // 1, each in list order, so readChapters' _id order returns them in the same order. The
        // returned id is that of the download row.
        long rowId = insert(record);
        for (ChapterData chapter : record.chapters) {
            insertChapter(record.contentId, chapter, false);
        }
        for (ChapterData chapter : record.fascicleList) {
            insertChapter(record.contentId, chapter, true);
        }
        return rowId;
    }

    private static void insertChapter(String contentId, ChapterData chapter, boolean fascicle) {
        ContentValues v = new ContentValues();
        // A chapter without its own content id takes the parent's, so readChapters later finds it
        // under that record.
        v.put("content_id", chapter.contentId != null ? chapter.contentId : contentId);
        v.put("chapter_id", chapter.chapterId);
        v.put("chapter_name", chapter.chapterName);
        v.put("uri", chapter.url);
        v.put("path", chapter.filePath);
        v.put("size", chapter.fileSize);
        v.put("download_size", chapter.downloadedSize);
        v.put("speed", chapter.speed);
        // The chapter's status goes into the type column, matching readChapters.
        v.put("type", chapter.status);
        v.put("is_fascicle", fascicle ? 1 : 0);
        db().insert("chapter", null, v);
    }

    /** 书的分册记录换成record.fascicleList（下载中分册的路径、进度和状态随之保存） */
    public void saveFascicles(BookRecord record) {
        // Only fascicle rows are removed, so ordinary chapters survive. With 3 chapters and 2 old
        // fascicles stored, a list of 4 leaves 3 chapters and 4 fascicles.
        db().delete("chapter", "content_id=? and is_fascicle=1", new String[] { String.valueOf(record.contentId) });
        for (ChapterData part : record.fascicleList) {
            insertChapter(record.contentId, part, true);
        }
    }

    /**
     * 书的章节进度回到lastChapterId
     */
    public int resetChapter(String contentId, String lastChapterId) {
        // This writes chapter_id on every download row with that content id, not in the chapter
        // table; returns the number of rows changed.
        ContentValues v = new ContentValues();
        v.put("chapter_id", lastChapterId);
        return update(v, "content_id=?", new String[] { String.valueOf(contentId) });
    }

    /** 删除书的一个章节（或分册）记录 */
    public int deleteChapter(String contentId, String chapterId) {
        // Removes matching rows whether they are chapters or fascicles.
        return db().delete("chapter", "content_id=? and chapter_id=?",
                new String[] { String.valueOf(contentId), String.valueOf(chapterId) });
    }

    /**
     * 按行号删除记录；记录有内容编号时连同其章节
     */
    public int delete(BookRecord record) {
        // Chapter rows are keyed by content id, so all of them for this id go; the download row is
        // removed by _id. A null content id skips the chapter step.
        if (record.contentId != null) {
            db().delete("chapter", "content_id=?", new String[] { record.contentId });
        }
        return db().delete(TABLE, "_id=?", new String[] { String.valueOf(record.id) });
    }

    /** 删除内容编号的全部记录及其章节 */
    public int deleteByContentId(String contentId) {
        // The same argument serves both tables, with chapters removed first; the count returned is
        // for download rows only.
        String[] args = { String.valueOf(contentId) };
        db().delete("chapter", "content_id=?", args);
        return db().delete(TABLE, "content_id=?", args);
    }

    private static ContentValues toValues(BookRecord r) {
        ContentValues v = new ContentValues();
        v.put("name", r.title);
        // The record's status is kept in the type column, and read maps it back.
        v.put("type", r.status);
        v.put("size", r.totalSize);
        v.put("uri", r.url);
        v.put("content_id", r.contentId);
        v.put("content_name", r.contentName);
        v.put("path", r.filePath);
        v.put("send_url", r.sourceUrl);
        v.put("download_size", r.downloadedSize);
        v.put("image_path", r.imagePath);
        v.put("charge_mode", r.chargeMode);
        v.put("content_type", r.contentType);
        v.put("chapter_id", r.chapterId);
        v.put("speed", r.speed);
        v.put("image_uri", r.coverUrl);
        v.put("chapter_name", r.chapterName);
        v.put("page", r.page);
        v.put("desc", r.description);
        v.put("update_order", r.updateOrder);
        v.put("read_progress", r.readProgress);
        // Stored as 1 or 0; read treats any nonzero value as true.
        v.put("is_ordered", r.ordered ? 1 : 0);
        v.put("author_name", r.authorName);
        v.put("backup_image_uri", r.backupCoverUrl);
        v.put("last_chapter_id", r.lastChapterId);
        v.put("last_chapter_name", r.lastChapterName);
        v.put("extra_info", r.extraInfo);
        v.put("file_type", r.fileType);
        v.put("drm_flag", r.drmFlag);
        v.put("bookmark_id", r.bookmarkId);
        v.put("folder_name", r.folderName);
        return v;
    }

    private static BookRecord read(Cursor c) {
        BookRecord r = new BookRecord();
        // _id is read so that update(record) and delete(record) can target this row later.
        r.id = c.getInt(c.getColumnIndexOrThrow("_id"));
        r.title = c.getString(c.getColumnIndexOrThrow("name"));
        r.status = c.getInt(c.getColumnIndexOrThrow("type"));
        r.totalSize = c.getString(c.getColumnIndexOrThrow("size"));
        r.url = c.getString(c.getColumnIndexOrThrow("uri"));
        r.contentId = c.getString(c.getColumnIndexOrThrow("content_id"));
        r.contentName = c.getString(c.getColumnIndexOrThrow("content_name"));
        r.filePath = c.getString(c.getColumnIndexOrThrow("path"));
        r.sourceUrl = c.getString(c.getColumnIndexOrThrow("send_url"));
        r.downloadedSize = c.getInt(c.getColumnIndexOrThrow("download_size"));
        r.imagePath = c.getString(c.getColumnIndexOrThrow("image_path"));
        r.chargeMode = c.getString(c.getColumnIndexOrThrow("charge_mode"));
        r.contentType = c.getString(c.getColumnIndexOrThrow("content_type"));
        r.chapterId = c.getString(c.getColumnIndexOrThrow("chapter_id"));
        r.speed = c.getString(c.getColumnIndexOrThrow("speed"));
        r.coverUrl = c.getString(c.getColumnIndexOrThrow("image_uri"));
        r.chapterName = c.getString(c.getColumnIndexOrThrow("chapter_name"));
        r.page = c.getInt(c.getColumnIndexOrThrow("page"));
        r.description = c.getString(c.getColumnIndexOrThrow("desc"));
        r.updateOrder = c.getLong(c.getColumnIndexOrThrow("update_order"));
        r.readProgress = c.getString(c.getColumnIndexOrThrow("read_progress"));
        r.ordered = c.getInt(c.getColumnIndexOrThrow("is_ordered")) != 0;
        r.authorName = c.getString(c.getColumnIndexOrThrow("author_name"));
        r.backupCoverUrl = c.getString(c.getColumnIndexOrThrow("backup_image_uri"));
        r.lastChapterId = c.getString(c.getColumnIndexOrThrow("last_chapter_id"));
        r.lastChapterName = c.getString(c.getColumnIndexOrThrow("last_chapter_name"));
        r.extraInfo = c.getString(c.getColumnIndexOrThrow("extra_info"));
        r.fileType = c.getInt(c.getColumnIndexOrThrow("file_type"));
        r.drmFlag = c.getInt(c.getColumnIndexOrThrow("drm_flag"));
        r.bookmarkId = c.getString(c.getColumnIndexOrThrow("bookmark_id"));
        r.folderName = c.getString(c.getColumnIndexOrThrow("folder_name"));
        return r;
    }

    private static void readChapters(BookRecord record) {
        // Ordered by _id so chapters come back in insertion order; each row is appended to the
        // record's fascicleList when is_fascicle is nonzero and to chapters otherwise.
        Cursor c = db().query("chapter", null, "content_id=?", new String[] { String.valueOf(record.contentId) }, null,
                null, "_id");
        try {
            while (c.moveToNext()) {
                ChapterData chapter = new ChapterData();
                chapter.contentId = c.getString(c.getColumnIndexOrThrow("content_id"));
                chapter.chapterId = c.getString(c.getColumnIndexOrThrow("chapter_id"));
                chapter.chapterName = c.getString(c.getColumnIndexOrThrow("chapter_name"));
                chapter.url = c.getString(c.getColumnIndexOrThrow("uri"));
                chapter.filePath = c.getString(c.getColumnIndexOrThrow("path"));
                chapter.fileSize = c.getString(c.getColumnIndexOrThrow("size"));
                chapter.downloadedSize = c.getInt(c.getColumnIndexOrThrow("download_size"));
                chapter.speed = c.getString(c.getColumnIndexOrThrow("speed"));
                chapter.status = c.getInt(c.getColumnIndexOrThrow("type"));
                (c.getInt(c.getColumnIndexOrThrow("is_fascicle")) != 0 ? record.fascicleList : record.chapters).add(chapter);
            }
        }
        finally {
            // Closed in finally so a failed column lookup does not leave the cursor open.
            c.close();
        }
    }
}
