package com.obletec.bplusc.reader;

import android.os.Handler;
import android.os.Message;

/**
 * Passes each message to handleResult as (arg1 as a string, what, obj), but only while
 * book.mContext is non-null.
 */
final class ChapterListBookHandler extends Handler {
    final ChapterListViewBook book;

    ChapterListBookHandler(final ChapterListViewBook book) {
        super();
        this.book = book;
    }

    @Override
    public void handleMessage(Message msg) {
        if (book.mContext != null) {// 避免空指针
            // Any exception from handleResult is printed and not rethrown.
            try {
                String code = String.valueOf(msg.arg1);
                book.handleResult(code, msg.what, msg.obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
