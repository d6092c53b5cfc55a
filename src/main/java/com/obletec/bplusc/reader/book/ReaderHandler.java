/*
 * Runs BookReader's hideFlipLayout when a message with what 0 arrives. Every other what is
 * ignored, and all messages are dropped while the reader's backgroundHandler is null.
 */
package com.obletec.bplusc.reader.book;

import android.os.Handler;
import android.os.Message;

/**
 * ReaderHandler
 */
final class ReaderHandler extends Handler {
    final BookReader reader;

    /**
     * Constructor
     * 
     * @param reader
     *            BookReader
     */
    ReaderHandler(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (reader.backgroundHandler != null) {
            switch (msg.what) {
            case 0:
                reader.hideFlipLayout();
                break;
            default:
                break;
            }
        }
    }
}
