/*
 * Exposes the download table read-only to other components. Every query goes straight to
 * DatabaseManager's database, and all write calls do nothing.
 */
package com.obletec.bplusc.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * 描述：以BookDbContract.CONTENT_URI只读地提供下载表（DownloadNotifier据此查下载内容的简介）
 */
public class BookDbProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        // Opens nothing here; the database opens on the first query.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri is not inspected: every request reads the download table with the caller's
        // projection, selection and sort order, without grouping.
        return DatabaseManager.getInstance().getReadableDatabase().query("download", projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // A fixed directory MIME type, whatever the uri.
        return "vnd.android.cursor.dir/vnd.com.mirotra.client.download";
    }

    /** 只读：不增删改 */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Returns null and the delete and update methods return 0, so writes through this provider
        // change no rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
