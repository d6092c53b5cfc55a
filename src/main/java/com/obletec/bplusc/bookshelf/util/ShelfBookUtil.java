/*
 * Removes a content item from the shelf by deleting its online book record and its shelf bookmark
 * through BookshelfManager.
 */
package com.obletec.bplusc.bookshelf.util;

import android.content.Context;

import com.obletec.bplusc.bookshelf.BookshelfManager;

/**
 * 书架上的书
 */
public final class ShelfBookUtil {
    private ShelfBookUtil() {
    }

    /** 从书架上去掉内容：它的下载记录和书架书签 */
    public static void deleteShelfBook(Context context, String contentId) {
        BookshelfManager manager = BookshelfManager.getInstance(context);
        manager.deleteOnlineBook(contentId);
        manager.deleteShelfBookmark(contentId);
    }
}
