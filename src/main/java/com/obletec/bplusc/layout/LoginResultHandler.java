/*
 * Serves two roles for a LoginActivity, chosen by the fromDialog flag fixed at construction:
 * LoginModel results and failure-dialog buttons. Results always close the progress dialog first.
 * They then complete the login, show an update hint, or open a failure dialog whose buttons post
 * back to the activity's dialogHandler.
 */
package com.obletec.bplusc.layout;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.login.LoginFailureDialogs;
import com.mirotra.client.R;

/**
 * 登录界面收到的消息。LoginModel的结果：1、3成功（3为有可选的新版本），2须先升级客户端，4平台升级（7070），
 * 其余（5、-2）为失败，arg1为结果码。登录失败提示的按钮（fromDialog）：1为“再试一次”，提示已打开新的登录界面。
 */
final class LoginResultHandler extends Handler {
    private final LoginActivity activity;

    private final boolean fromDialog;

    LoginResultHandler(LoginActivity activity, boolean fromDialog) {
        this.activity = activity;
        this.fromDialog = fromDialog;
    }

    @Override
    public void handleMessage(Message msg) {
        if (fromDialog) {
            if (msg.what == 1) {
                // Other buttons leave this screen as it is.
                activity.finish();
            }
            return;
        }
        activity.dismissProgress();
        switch (msg.what) {
            case 1:
            case 3:
                activity.loginSucceeded();
                break;
            case 2:
                Toast.makeText(activity, R.string.login_need_update, Toast.LENGTH_LONG).show();
                break;
            case 4:
                LoginFailureDialogs.showServerErrorDialog(activity, activity.dialogHandler);
                break;
            default:
                // arg1 carries the result code that picks the failure text.
                LoginFailureDialogs.showLoginFailure(activity, msg.arg1, activity.dialogHandler);
                break;
        }
    }
}
