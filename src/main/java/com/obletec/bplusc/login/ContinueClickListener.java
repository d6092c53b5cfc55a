/*
 * Handles the Retry button of the generic login-failure dialog. It sends 202 to the registered
 * handler when one is set, marks the failure as handled in AppConfig, saves the config and closes
 * the shared dialog.
 */
package com.obletec.bplusc.login;

import android.view.View;

import com.obletec.bplusc.config.AppConfig;

/**
 * Description: ContinueClickListener，对话框按钮——继续监听器
 */
 final class ContinueClickListener implements View.OnClickListener {
    ContinueClickListener() {
    }

    @Override
    public final void onClick(final View view) {
        if (LoginFailureDialogs.handler != null) {
            LoginFailureDialogs.handler.sendEmptyMessage(202);
        }
        // The same flag and save sequence appears in DismissClickListener. The two differ only in
        // the message code sent.
        AppConfig.setLoginFailureHandled(true);
        AppConfig.save();
        LoginFailureDialogs.currentDialog.dismiss();
    }
}
