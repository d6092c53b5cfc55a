/*
 * Handles the SMS charge prompt being cancelled, for example by the back key, by falling back to a
 * visitor login with the includeResponse flag given at construction.
 */
package com.obletec.bplusc.login;

import android.content.DialogInterface;

/**
 * 描述：短信登录收费提示被返回键关闭：改为游客登录
 */
final class SmsChargeDialogCancelListener implements DialogInterface.OnCancelListener {
    private final LoginModel model;

    private final boolean includeResponse;

    SmsChargeDialogCancelListener(LoginModel model, boolean includeResponse) {
        this.model = model;
        this.includeResponse = includeResponse;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        model.visitorLogin2(includeResponse, null);
    }
}
