/*
 * Handles the Cancel button of the no-password, locked-account and generic failure dialogs. It
 * sends -1 to the registered handler when one is set, marks the failure as handled in AppConfig,
 * saves it and closes the shared dialog.
 */
package com.obletec.bplusc.login;

import android.view.View;

import com.obletec.bplusc.config.AppConfig;

/**
 * Description: DismissClickListener，对话框按钮——关闭监听器
 */

 final class DismissClickListener implements View.OnClickListener {
    DismissClickListener() {
    }

    @Override
    public final void onClick(final View view) {
        if (LoginFailureDialogs.handler != null) {
            LoginFailureDialogs.handler.sendEmptyMessage(-1);
        }

        AppConfig.setLoginFailureHandled(true);
        AppConfig.save();
        LoginFailureDialogs.currentDialog.dismiss();
    }
}
