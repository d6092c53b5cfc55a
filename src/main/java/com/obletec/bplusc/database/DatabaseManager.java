/*
 * Owns the application's single SQLite file and creates its four tables. The download table holds
 * local books and downloads, chapter holds per-book chapter and fascicle rows linked to them only
 * by content_id, bookmark holds shelf entries, and paperwelcome holds welcome-page data.
 * DownloadDb, BookMarkDbManager and BookDbProvider all reach the database through getInstance.
 * closeAll drops the shared helper so that the next getInstance opens a fresh one.
 */
package com.obletec.bplusc.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obletec.bplusc.util.ErrorMessages;

/**
 * 描述：应用的数据库。download表存本地书和下载，chapter表存各书的章节与分册下载，
 * bookmark表存在线书的书架条目（云书签），paperwelcome表存欢迎页。
 */
public class DatabaseManager extends SQLiteOpenHelper {
    private static final String DB_NAME = "bplusc.db";

    /**
     * SQLiteOpenHelper compares this with the number stored in the file to decide whether
     * onUpgrade runs.
     */
    private static final int DB_VERSION = 1;

    private static DatabaseManager instance;

    protected DatabaseManager(Context context) {
        // The application context is kept instead of the caller's, so the process-wide helper does
        // not hold on to a short-lived context.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    /**
     * Lazily built under the class lock from the context that ErrorMessages.getContext returns.
     */
    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager(ErrorMessages.getContext());
        }
        return instance;
    }

    /**
     * 关闭数据库，下次使用时重新打开
     */
    public static synchronized void closeAll() {
        if (instance != null) {
            // Closes the open database; nulling instance makes the next getInstance build a new
            // helper and reopen the file.
            instance.close();
            instance = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file does not exist yet. In download, the type column stores
        // DownloadDb's status, page defaults to -1, and update_order is an integer used for
        // sorting.
        db.execSQL("CREATE TABLE download (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, type INTEGER, size TEXT,"
                + " uri TEXT, content_id TEXT, content_name TEXT, download_time INTEGER, path TEXT, send_url TEXT,"
                + " download_size INTEGER, image_path TEXT, charge_mode TEXT, content_type TEXT, chapter_id TEXT,"
                + " speed TEXT, image_uri TEXT, chapter_name TEXT, page INTEGER DEFAULT -1, desc TEXT, initial TEXT,"
                + " update_order INTEGER, mime_type TEXT, read_progress TEXT, is_ordered INTEGER, author_name TEXT,"
                + " backup_image_uri TEXT, last_chapter_id TEXT, last_chapter_name TEXT, extra_info TEXT,"
                + " file_type INTEGER, drm_flag INTEGER, bookmark_id TEXT, folder_name TEXT)");
        // is_fascicle is 1 for fascicle rows and 0 for ordinary chapters; DownloadDb splits them
        // on this flag.
        db.execSQL("CREATE TABLE chapter (_id INTEGER PRIMARY KEY AUTOINCREMENT, content_id TEXT, chapter_id TEXT,"
                + " chapter_name TEXT, uri TEXT, path TEXT, size TEXT, download_size INTEGER, speed TEXT, type INTEGER,"
                + " is_fascicle INTEGER)");
        // update_order holds milliseconds parsed from the item's update time by BookMarkDbManager.
        db.execSQL("CREATE TABLE bookmark (_id INTEGER PRIMARY KEY AUTOINCREMENT, content_id TEXT, content_name TEXT,"
                + " content_type TEXT, author_name TEXT, image_uri TEXT, small_image_uri TEXT, image_path TEXT,"
                + " chapter_id TEXT, chapter_name TEXT, position INTEGER, update_order INTEGER, read_progress TEXT,"
                + " is_update TEXT, is_steal TEXT, mark_id TEXT, category TEXT, source_id TEXT, status INTEGER)");
        db.execSQL("CREATE TABLE paperwelcome (_id INTEGER PRIMARY KEY AUTOINCREMENT, show_type TEXT, detail_url TEXT,"
                + " image_url TEXT, share_text TEXT, polling_type TEXT, polling_time TEXT, online_url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
