/*
 * Confirm-button handler for the SMS charge prompt: it dismisses the dialog, initializes and
 * resets the model's carrier info with the model's context, and then starts the token request.
 */
package com.obletec.bplusc.login;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

/**
 * 描述：短信登录收费提示的确定：继续取令牌
 */
final class SmsChargeConfirmListener implements View.OnClickListener {
    private final LoginModel model;

    private final ReaderAlertDialog dialog;

    SmsChargeConfirmListener(LoginModel model, ReaderAlertDialog dialog) {
        this.model = model;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        model.carrierInfo.init(model.context);
        model.carrierInfo.reset();
        model.startTokenRequest();
    }
}
