package com.obletec.bplusc.login;

/**
 * 描述：要求登录的操作。已登录时LoginHelper直接调用execute()；未登录时先onNeedLogin()，打开登录界面，
 * 登录成功后onLoginSuccess()再execute()，取消登录时onCancel()。
 */
public abstract class LoginCallback {
    /** 已登录（或登录成功）后要做的事 */
    public abstract void execute();

    /** 需要登录，登录界面打开之前 */
    public void onNeedLogin() {
    }

    /** 登录成功，execute()之前 */
    public void onLoginSuccess() {
    }

    /** 登录被取消 */
    public void onCancel() {
    }
}
