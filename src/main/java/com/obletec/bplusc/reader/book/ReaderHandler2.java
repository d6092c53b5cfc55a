package com.obletec.bplusc.reader.book;

import android.os.Handler;
import android.os.Message;

/**
 * Passes arg1 as text, what and obj to handleResult. Messages are dropped while isBookmarkBusy is
 * set or requestResultHandler is null.
 */
final class ReaderHandler2 extends Handler {
    final BookReader reader;

    ReaderHandler2(BookReader bookReader) {
        this.reader = bookReader;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        if (!this.reader.isBookmarkBusy && this.reader.requestResultHandler != null) {
            this.reader.handleResult(String.valueOf(message.arg1), message.what, message.obj);
        }
    }
}
