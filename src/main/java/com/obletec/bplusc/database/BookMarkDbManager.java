/*
 * Reads and writes the bookmark table, mapping each row to a BookMarkItem with its nested
 * chapterInfo and back again. Each call gets the writable database from DatabaseManager anew, so
 * after DatabaseManager.closeAll it uses the reopened helper. Writers turn an item into columns
 * through toValues, and the public lookups wrap the private query with their own filter and order.
 * The addBook overloads and saveBookMark first build an item in newItem, stamped with the current
 * time. Rows with status 1 are the ones getPendingItems returns.
 */
package com.obletec.bplusc.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obletec.bplusc.bookshelf.TimeUtils;
import com.obletec.bplusc.database.form.BookMarkItem;
import com.obletec.bplusc.database.form.BookMarkList;

/**
 * 描述：bookmark表（在线书的书架条目和阅读位置，与服务端同步）的读写
 */
public final class BookMarkDbManager {
    private static final String TABLE = "bookmark";

    /**
     * Created lazily under the class lock; the manager keeps no other state.
     */
    private static BookMarkDbManager instance;

    private BookMarkDbManager() {
    }

    public static synchronized BookMarkDbManager getInstance() {
        if (instance == null) {
            instance = new BookMarkDbManager();
        }
        return instance;
    }

    private static SQLiteDatabase db() {
        return DatabaseManager.getInstance().getWritableDatabase();
    }

    /**
     * Only _id is selected because only existence matters; true when at least one row has this
     * content id. The cursor is closed in finally even if moveToFirst throws.
     */
    public boolean contains(String contentId) {
        Cursor cursor = db().query(TABLE, new String[] { "_id" }, "content_id=?", new String[] { String.valueOf(contentId) },
                null, null, null);
        try {
            return cursor.moveToFirst();
        }
        finally {
            cursor.close();
        }
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the row.
     */
    public long insert(BookMarkItem item) {
        return db().insert(TABLE, null, toValues(item));
    }

    public void insertAll(BookMarkList items) {
        SQLiteDatabase db = db();
        // All inserts share one transaction and one commit; if an exception escapes the loop,
        // setTransactionSuccessful is skipped and endTransaction rolls back the rows already
        // inserted.
        db.beginTransaction();
        try {
            for (BookMarkItem item : items) {
                db.insert(TABLE, null, toValues(item));
            }
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * 符合条件的第一条，没有时为null
     */
    public BookMarkItem query(String where, String[] args) {
        // Ordered by _id, so the earliest inserted matching row wins; every matching row is still
        // read.
        BookMarkList list = query(where, args, "_id");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 全部条目，最近更新的在前
     */
    public BookMarkList queryAll() {
        // update_order holds milliseconds, so DESC puts the latest update first.
        return query(null, null, "update_order DESC");
    }

    /**
     * 加入书架（详情页）：书架条目和阅读位置
     */
    public long addBook(String contentId, String contentName, int contentType, String chapterId, String chapterName,
            String bigLogo, int position, String readProgress, int status) {
        // bigLogo fills both the large and small cover, the author is left null, and the int type
        // becomes text, e.g. 3 becomes "3".
        return insert(newItem(contentId, contentName, String.valueOf(contentType), null, bigLogo, bigLogo, chapterId,
                chapterName, position, readProgress, status));
    }

    /**
     * 加入书架（登录后同步的书）；description不入库
     */
    public long addBook(String contentId, String contentName, String authorName, String bigLogo, String chapterName,
            String chapterId, String smallLogo, String description, Integer position, Integer status, Integer contentType) {
        // Unlike the other overload, readProgress stays null here.
        return insert(newItem(contentId, contentName, String.valueOf(contentType), authorName, bigLogo, smallLogo,
                chapterId, chapterName, position, null, status));
    }

    /**
     * 书的阅读位置（预置书）：有条目时更新，否则加入；待同步
     */
    public void saveBookMark(String contentId, String contentName, int contentType, String chapterId,
            String chapterName, String smallLogo, String bigLogo, int position, String readProgress, String markId) {
        // Status 1 marks the item as waiting for sync, so getPendingItems will return it.
        BookMarkItem item = newItem(contentId, contentName, String.valueOf(contentType), null, bigLogo, smallLogo,
                chapterId, chapterName, position, readProgress, 1);
        // Set after newItem because newItem takes no mark id.
        item.chapterInfo.markId = markId;
        if (contains(contentId)) {
            // Rewrites every column of each row with this content id, including update_order with
            // the new time.
            update(toValues(item), "content_id=?", new String[] { String.valueOf(contentId) });
        }
        else {
            insert(item);
        }
    }

    private static BookMarkItem newItem(String contentId, String contentName, String contentType, String authorName,
            String bigLogo, String smallLogo, String chapterId, String chapterName, int position, String readProgress,
            int status) {
        BookMarkItem item = new BookMarkItem();
        item.contentId = contentId;
        item.contentName = contentName;
        item.contentType = contentType;
        item.authorName = authorName;
        item.coverUrl = bigLogo;
        item.smallCoverUrl = smallLogo;
        item.readProgress = readProgress;
        item.status = status;
        item.chapterInfo.chapterId = chapterId;
        item.chapterInfo.chapterName = chapterName;
        item.chapterInfo.position = position;
        // Stored as formatted text here; toValues turns it back into milliseconds for
        // update_order.
        item.chapterInfo.updateTime = TimeUtils.formatTime(System.currentTimeMillis());
        return item;
    }

    /** 待同步（status为1）的条目 */
    public BookMarkList getPendingItems() {
        // The argument is bound as text; SQLite applies the column's INTEGER affinity to it before
        // comparing.
        return query("status=?", new String[] { "1" }, "update_order DESC");
    }

    public int update(ContentValues values, String where, String[] args) {
        return db().update(TABLE, values, where, args);
    }

    /** 删除内容编号的条目 */
    public int deleteByContentId(String contentId) {
        return db().delete(TABLE, "content_id=?", new String[] { String.valueOf(contentId) });
    }

    /** 删除书签编号（mark_id）的条目 */
    public int deleteBookmark(String markId) {
        return db().delete(TABLE, "mark_id=?", new String[] { String.valueOf(markId) });
    }

    /** 清空（切换用户时） */
    public void clearBookmarks() {
        // A null where clause removes every row.
        db().delete(TABLE, null, null);
    }

    private static BookMarkList query(String where, String[] args, String orderBy) {
        BookMarkList list = new BookMarkList();
        // Null columns selects every column, which the reads below need.
        Cursor c = db().query(TABLE, null, where, args, null, null, orderBy);
        try {
            while (c.moveToNext()) {
                BookMarkItem item = new BookMarkItem();
                // Columns are found by name with getColumnIndexOrThrow, so a missing column throws
                // IllegalArgumentException instead of reading the wrong field.
                item.contentId = c.getString(c.getColumnIndexOrThrow("content_id"));
                item.contentName = c.getString(c.getColumnIndexOrThrow("content_name"));
                item.contentType = c.getString(c.getColumnIndexOrThrow("content_type"));
                item.authorName = c.getString(c.getColumnIndexOrThrow("author_name"));
                item.coverUrl = c.getString(c.getColumnIndexOrThrow("image_uri"));
                item.smallCoverUrl = c.getString(c.getColumnIndexOrThrow("small_image_uri"));
                item.localPath = c.getString(c.getColumnIndexOrThrow("image_path"));
                item.readProgress = c.getString(c.getColumnIndexOrThrow("read_progress"));
                item.isUpdate = c.getString(c.getColumnIndexOrThrow("is_update"));
                item.category = c.getString(c.getColumnIndexOrThrow("category"));
                item.sourceId = c.getString(c.getColumnIndexOrThrow("source_id"));
                item.status = c.getInt(c.getColumnIndexOrThrow("status"));
                item.chapterInfo.markId = c.getString(c.getColumnIndexOrThrow("mark_id"));
                item.chapterInfo.chapterId = c.getString(c.getColumnIndexOrThrow("chapter_id"));
                item.chapterInfo.chapterName = c.getString(c.getColumnIndexOrThrow("chapter_name"));
                item.chapterInfo.position = c.getInt(c.getColumnIndexOrThrow("position"));
                // The stored milliseconds come back as plain digits, e.g. 123456 becomes "123456".
                item.chapterInfo.updateTime = String.valueOf(c.getLong(c.getColumnIndexOrThrow("update_order")));
                item.chapterInfo.isSteal = c.getString(c.getColumnIndexOrThrow("is_steal"));
                list.add(item);
            }
        }
        finally {
            // Closed in finally so an exception while reading does not leave the cursor open.
            c.close();
        }
        return list;
    }

    /**
     * 条目的更新时间为服务端格式，存为毫秒数
     */
    private static ContentValues toValues(BookMarkItem item) {
        ContentValues v = new ContentValues();
        // Null fields are written as SQL NULL; _id is never put, so inserts get a new row id and
        // updates keep the old one.
        v.put("content_id", item.contentId);
        v.put("content_name", item.contentName);
        v.put("content_type", item.contentType);
        v.put("author_name", item.authorName);
        v.put("image_uri", item.coverUrl);
        v.put("small_image_uri", item.smallCoverUrl);
        v.put("image_path", item.localPath);
        v.put("read_progress", item.readProgress);
        v.put("is_update", item.isUpdate);
        v.put("category", item.category);
        v.put("source_id", item.sourceId);
        v.put("status", item.status);
        v.put("mark_id", item.chapterInfo.markId);
        v.put("chapter_id", item.chapterInfo.chapterId);
        v.put("chapter_name", item.chapterInfo.chapterName);
        v.put("position", item.chapterInfo.position);
        v.put("update_order", TimeUtils.parseTime(item.chapterInfo.updateTime));
        v.put("is_steal", item.chapterInfo.isSteal);
        return v;
    }
}
