/*
 * A click listener that only dismisses the ReaderAlertDialog it was built with, whichever view was
 * clicked.
 */
package com.obletec.bplusc.reader.mag;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

/**
 * 对话框监听器
 */
final class DismissClickListener implements View.OnClickListener {
    final MagazineReader reader;
    private final ReaderAlertDialog dialog;

    DismissClickListener(MagazineReader reader, ReaderAlertDialog dialog) {
        this.reader = reader;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
};
