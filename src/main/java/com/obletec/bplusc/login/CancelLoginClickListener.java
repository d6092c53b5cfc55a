/*
 * Handles the Cancel button of the wrong-password dialog. It puts the saved MSISDN and password
 * back into the login model, sends -1 to the handler registered by LoginFailureDialogs (if there
 * is one), and closes the shared dialog.
 */
package com.obletec.bplusc.login;

import android.app.Activity;
import android.view.View;

import com.obletec.bplusc.config.AppConfig;

/**
 * Description: CancelLoginClickListener，对话框按钮——取消监听器
 */

 final class CancelLoginClickListener implements
        View.OnClickListener {
    private final Activity activity;

    CancelLoginClickListener(final Activity paramActivity) {
        activity = paramActivity;
    }

    @Override
    public final void onClick(final View paramView) {
        // The returned instance is not used. The call runs before the static setCredentials below.
        LoginModel.getInstance(activity);
        LoginModel.setCredentials(AppConfig.getMsisdn(), AppConfig
                .getPassword());

        if (LoginFailureDialogs.handler != null) {
            LoginFailureDialogs.handler.sendEmptyMessage(-1);
        }
        // currentDialog is set by LoginFailureDialogs.showLoginFailure before it shows the dialog
        // that owns this button.
        LoginFailureDialogs.currentDialog.dismiss();
    }
}
