package com.obletec.bplusc.reader.localbook;

import android.os.Handler;
import android.os.Message;

/**
 * BookLoadThread 的消息：5 when it starts reading the book, 6 once the book is read. 5 is passed on
 * as 0 (loading) and 6 starts the search for the first page. Nothing happens after release.
 */
final class BookLoadHandler extends Handler {
    final LocalBookLoader owner;

    BookLoadHandler(LocalBookLoader localBookLoader) {
        this.owner = localBookLoader;
    }

    @Override
    public final void handleMessage(Message msg) {
        Handler pageHandler = owner.mPageHandler;
        if (pageHandler == null) {
            return;
        }
        if (msg.what == 5) {
            pageHandler.sendEmptyMessage(0);
        }
        else if (msg.what == 6) {
            new PageParseThread(owner).start();
        }
    }
}
