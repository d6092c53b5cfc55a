/*
 * Click handler for a consume-failure prompt's confirm button; it only dismisses the dialog it was
 * built with.
 */
package com.obletec.bplusc.login;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

/**
 * 描述：消费失败提示的确定：关闭提示
 */
final class ConsumeWarningConfirmListener implements View.OnClickListener {
    private final ReaderAlertDialog dialog;

    ConsumeWarningConfirmListener(ReaderAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
