/*
 * Confirm button handler for the warning prompt: it dismisses the dialog, then calls
 * LoginHelper.reset to clear stored user data and the session.
 */
package com.obletec.bplusc.login;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

/**
 * 描述：登录警告（7187，帐号须重新登录）的确定：注销并关闭提示
 */
final class WarningConfirmListener implements View.OnClickListener {
    private final ReaderAlertDialog dialog;

    WarningConfirmListener(ReaderAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        LoginHelper.reset();
    }
}
