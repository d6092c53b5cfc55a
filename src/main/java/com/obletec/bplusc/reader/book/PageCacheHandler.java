package com.obletec.bplusc.reader.book;

import android.os.Handler;
import android.os.Message;

/**
 * Any message draws the cached pages again; dropped once the reader has been cleared.
 */
final class PageCacheHandler extends Handler {
    final BookReader reader;

    PageCacheHandler(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (reader.pageCacheHandler != null) {
            reader.redrawPage();
        }
    }
}
