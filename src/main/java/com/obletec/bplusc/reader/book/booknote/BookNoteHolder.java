/*
 * Creating the holder starts the fetch of a book's notes at once, since the request goes out from
 * the constructor. The reply is handed to whatever listener the field holds when it arrives.
 */
package com.obletec.bplusc.reader.book.booknote;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.NotePresenter;

import java.util.List;

/**
 * 描述：向服务端取一本书的全部笔记（NotePresenter的type 0），取到后交给监听者。release后结果不再交出。
 */
public class BookNoteHolder {
    private NotePresenter presenter;

    private NoteLoadListener listener;

    public BookNoteHolder(Context context, String contentId, NoteLoadListener listener) {
        this.listener = listener;
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        bundle.putString("contentId", contentId);
        presenter = new NotePresenter(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Reads the field through the holder, not the constructor argument, so a null set
                // by release takes effect for replies still pending.
                if (BookNoteHolder.this.listener != null) {
                    // msg.obj is cast to an untyped List without a check.
                    BookNoteHolder.this.listener.onNotesLoaded(String.valueOf(msg.arg1), (List) msg.obj);
                }
            }
        });
        presenter.sendRequest(bundle);
    }

    public final void release() {
        listener = null;
        // A second release finds presenter null and only clears the listener again.
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
    }
}
