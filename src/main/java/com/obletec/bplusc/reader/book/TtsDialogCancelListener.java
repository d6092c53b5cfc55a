package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

/**
 * First read aloud without a local voice: cancel reads aloud with the online voice.
 */
final class TtsDialogCancelListener implements View.OnClickListener {
    final BookReader reader;
    private final boolean forceReload;
    private final ReaderAlertDialog dialog;

    TtsDialogCancelListener(BookReader reader, boolean forceReload, ReaderAlertDialog dialog) {
        this.reader = reader;
        this.forceReload = forceReload;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        reader.updateTtsControls(forceReload);
    }
}
