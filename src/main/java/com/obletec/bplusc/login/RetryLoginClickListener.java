/*
 * Handles the Retry button of the wrong-password, no-password and locked-account dialogs. It sends
 * 1 to the registered handler when one is set, opens LoginActivity from the stored activity, then
 * closes the shared dialog.
 */
package com.obletec.bplusc.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.util.Logger;

/**
 * Description: RetryLoginClickListener，对话框按钮——再试一次监听器
 */

 final class RetryLoginClickListener implements
        View.OnClickListener {
    private final Activity activity;

    RetryLoginClickListener(final Activity paramActivity) {
        activity = paramActivity;
    }

    @Override
    public final void onClick(final View paramView) {
        if (LoginFailureDialogs.handler != null) {
            // The handler is told about the retry before LoginActivity starts.
            LoginFailureDialogs.handler.sendEmptyMessage(1);
        }

        Logger.error("dev_one",
        "open LoginActivity activityAlertDialogForLogin:" + 698);
        // No clearEditText extra is added here, unlike the wrong-password link in LoginLinkSpan.
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
        // The dismiss happens after startActivity. currentDialog is set by showLoginFailure before
        // this button can be clicked.
        LoginFailureDialogs.currentDialog.dismiss();
    }
}
