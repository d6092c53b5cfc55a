/*
 * Main-looper handler that receives LoginModel's result for a silent relogin and either runs the
 * callback (what 1 or 3) or opens the login screen with it.
 */
package com.obletec.bplusc.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 描述：重新登录的结果（LoginModel的界面消息，1和3为成功）：成功时执行操作，否则打开登录界面。只处理第一个结果。
 */
final class ReloginHandler extends Handler {
    private final Context context;

    private LoginCallback callback;

    ReloginHandler(Context context, LoginCallback callback) {
        super(Looper.getMainLooper());
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        // The callback is taken and cleared before use, so only the first message acts and any
        // later message finds null and returns.
        LoginCallback cb = callback;
        callback = null;
        if (cb == null) {
            return;
        }
        if (msg.what == 1 || msg.what == 3) {
            cb.onLoginSuccess();
            cb.execute();
        }
        else {
            LoginHelper.startLogin(context, cb);
        }
    }
}
