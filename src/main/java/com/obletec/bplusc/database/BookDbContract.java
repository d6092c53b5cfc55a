/*
 * Holds the authority and the content URI for reaching the download table through BookDbProvider.
 */
package com.obletec.bplusc.database;

import android.net.Uri;

/**
 * 描述：下载表（download）对其他组件的地址，由BookDbProvider提供，列见DatabaseManager
 */
public final class BookDbContract {
    public static final String AUTHORITY = "com.mirotra.client.books";

    /** 下载表的记录，如查某内容、章节的简介（desc列） */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/download");

    /**
     * Private so the class only serves as constants.
     */
    private BookDbContract() {
    }
}
