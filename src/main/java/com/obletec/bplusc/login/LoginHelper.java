/*
 * Singleton entry point that runs login-gated actions. checkLogin runs the callback at once when
 * LoginModel reports authentication; otherwise it notifies the callback and opens LoginActivity,
 * parking the callback in the single pending slot until loginFinished hands back the result.
 * relogin tries a saved-account auto login through ReloginHandler and falls back to the login
 * screen. reset clears stored user data and the session token, and handleLoginOption switches
 * between logout followed by a visitor login and opening the login screen.
 */
package com.obletec.bplusc.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.reader.paper.BookUrlBuilder;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.web.SimpleWebPage;

/**
 * 描述：登录的入口。checkLogin在已登录时直接执行操作，否则打开登录界面，登录成功后执行；startLogin总是
 * 打开登录界面；relogin在会话失效时以保存的帐号重新登录；reset注销。等待登录结果的操作只有一个，
 * 登录界面以loginFinished交回结果。
 */
public final class LoginHelper {
    private static final LoginHelper instance = new LoginHelper();

    /** 等待登录结果的操作 */
    private LoginCallback pending;

    private LoginHelper() {
    }

    public static LoginHelper getInstance() {
        return instance;
    }

    /**
     * 已登录时执行cb，否则打开登录界面，登录成功后执行
     */
    public static void checkLogin(Context context, LoginCallback cb) {
        if (LoginModel.isAuthenticated()) {
            if (cb != null) {
                cb.execute();
            }
            return;
        }
        if (cb != null) {
            cb.onNeedLogin();
        }
        startLogin(context, cb);
    }

    /**
     * 打开登录界面（登录或切换帐号），登录成功后执行cb
     */
    public static void startLogin(Context context, LoginCallback cb) {
        // There is one pending slot, so a new login replaces an earlier waiting callback, which
        // then gets neither execute nor onCancel; a null cb simply clears the slot.
        instance.pending = cb;
        Intent intent = new Intent(context, LoginActivity.class);
        // A context that is not an Activity, such as the application context, can only start an
        // activity in a new task, so the flag is added in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 会话失效后以保存的帐号重新登录，成功后执行cb；不成时打开登录界面
     */
    public static void relogin(Context context, LoginCallback cb) {
        ReloginHandler handler = new ReloginHandler(context, cb);
        // When autoLogin2 returns false, message 5 goes to the handler; ReloginHandler treats
        // anything but 1 or 3 as failure and so opens the login screen with the same callback.
        if (!LoginModel.getInstance(context).autoLogin2(true, handler)) {
            handler.sendEmptyMessage(5);
        }
    }

    /**
     * 登录界面的结果：成功时执行等待的操作，否则取消它
     */
    public static void loginFinished(boolean success) {
        // The slot is emptied before calling back, so a callback that starts another login leaves
        // its new pending action in place instead of having it cleared afterwards.
        LoginCallback cb = instance.pending;
        instance.pending = null;
        if (cb == null) {
            return;
        }
        if (success) {
            cb.onLoginSuccess();
            cb.execute();
        }
        else {
            cb.onCancel();
        }
    }

    /**
     * 取消正在进行的登录和等待登录的操作
     */
    public static void cancelLogin() {
        LoginModel model = LoginModel.getInstance(null);
        if (model.loginInProgress) {
            model.cancelAuthenticate2();
        }
        // Runs whether or not a request was in progress, so any waiting callback always receives
        // onCancel.
        loginFinished(false);
    }

    public static LoginMenuOption getLoginOption() {
        return LoginModel.isAuthenticated() ? LoginMenuOption.OPTION_LOGOUT : LoginMenuOption.OPTION_LOGIN;
    }

    /**
     * 菜单的登录项：已登录时注销（转为游客），否则打开登录界面
     */
    public static void handleLoginOption(Context context, LoginCallback cb) {
        if (getLoginOption() == LoginMenuOption.OPTION_LOGOUT) {
            // Logout clears stored data and the token first, then starts a visitor login; cb is
            // not used in this branch.
            reset();
            LoginModel.getInstance(context).visitorLogin2(true, null);
        }
        else {
            startLogin(context, cb);
        }
    }

    /**
     * 注销：清除保存的帐号和会话，登录状态复位
     */
    public static void reset() {
        AppConfig.clearUserData();
        AppConfig.setLoggedOut(true);
        AppConfig.save();
        ErrorMessages.setToken("");
        LoginModel.getInstance(ErrorMessages.getContext()).release();
    }

    /**
     * 内容的评论页（书城的详情页）；评论要登录，未登录时先打开登录界面
     */
    public static void openCommentPage(final Context context, final String contentId) {
        // When login is needed, the comment page opens only after a successful login through the
        // pending callback; a cancelled login opens nothing.
        checkLogin(context, new LoginCallback() {
            @Override
            public void execute() {
                Intent intent = new Intent(context, SimpleWebPage.class);
                intent.putExtra("URL", BookUrlBuilder.buildBookUrl(contentId));
                intent.putExtra("SET_COMMENT_IDS", contentId);
                context.startActivity(intent);
            }
        });
    }
}
