/*
 * Cancel-button handler for the SMS charge prompt: it dismisses the dialog, then switches
 * LoginModel to a visitor login, passing on the includeResponse flag given at construction.
 */
package com.obletec.bplusc.login;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

/**
 * 描述：短信登录收费提示的取消：改为游客登录
 */
final class SmsChargeCancelListener implements View.OnClickListener {
    private final LoginModel model;

    private final ReaderAlertDialog dialog;

    private final boolean includeResponse;

    SmsChargeCancelListener(LoginModel model, ReaderAlertDialog dialog, boolean includeResponse) {
        this.model = model;
        this.dialog = dialog;
        this.includeResponse = includeResponse;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        model.visitorLogin2(includeResponse, null);
    }
}
