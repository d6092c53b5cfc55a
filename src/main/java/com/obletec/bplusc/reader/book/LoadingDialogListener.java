package com.obletec.bplusc.reader.book;

import android.content.DialogInterface;

/**
 * Back on the loading dialog cancels the load, as the back key does: with no page shown yet the
 * reader closes.
 */
final class LoadingDialogListener implements DialogInterface.OnCancelListener {
    final BookReader reader;

    LoadingDialogListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        reader.hideLoading();
        reader.toDisplayChapterId = null;
        if (reader.chapterInfo2 == null) {
            reader.loadState = ReaderLoadState.EStop;
            reader.finish();
        }
    }
}
