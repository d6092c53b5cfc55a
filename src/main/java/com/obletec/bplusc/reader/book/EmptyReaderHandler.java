/*
 * A Handler bound to the reader whose handleMessage does nothing, so each message it receives is
 * dropped.
 */
package com.obletec.bplusc.reader.book;

import android.os.Handler;
import android.os.Message;

final class EmptyReaderHandler extends Handler {
    final BookReader reader;

    EmptyReaderHandler(BookReader bookReader) {
        this.reader = bookReader;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
    }
}
