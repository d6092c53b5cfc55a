package com.obletec.bplusc.reader.book;

import android.content.DialogInterface;
import android.view.View;

/**
 * The first chapter offer declined, by its cancel button or by back: the reader closes.
 */
final class FirstChapterCancelListener implements View.OnClickListener, DialogInterface.OnCancelListener {
    final BookReader reader;

    FirstChapterCancelListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public final void onClick(View v) {
        reader.firstChapterDialog.dismiss();
        reader.finish();
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        reader.finish();
    }
}
