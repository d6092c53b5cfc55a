/*
 * Click listener that only closes the ReaderAlertDialog it was built with.
 */
package com.obletec.bplusc.layout;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

/**
 * 提示框的确定：关闭提示
 */
final class DialogDismissListener implements View.OnClickListener {
    private final ReaderAlertDialog dialog;

    DialogDismissListener(ReaderAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
