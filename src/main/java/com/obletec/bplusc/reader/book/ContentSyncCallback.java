package com.obletec.bplusc.reader.book;

import android.os.Handler;
import android.os.Message;

/**
 * The result of the content sync request (arg1 is its code): on success the top bar shows the
 * book's new state.
 */
final class ContentSyncCallback implements Handler.Callback {
    final BookReader reader;

    ContentSyncCallback(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        if (msg.arg1 == 0 && reader.appContext != null) {
            reader.updateTopBar();
        }
        return true;
    }
}
