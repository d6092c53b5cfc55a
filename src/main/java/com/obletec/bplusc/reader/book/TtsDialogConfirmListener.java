package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

/**
 * First read aloud without a local voice: confirm opens the voice pack management.
 */
final class TtsDialogConfirmListener implements View.OnClickListener {
    final BookReader reader;
    private final ReaderAlertDialog dialog;

    TtsDialogConfirmListener(BookReader reader, ReaderAlertDialog dialog) {
        this.reader = reader;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        reader.openTtsManagement(false);
    }
}
