/*
 * Main-thread handler for every request of the SMS recovery screen. It resets the waiting state
 * before dispatching, so the activity's result methods see no progress dialog and active buttons.
 */
package com.obletec.bplusc.layout;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.UserInfoPresenter;

/**
 * 短信找回密码各请求的结果：关闭等待，按钮恢复可用；号码查询交给handleResponseMessage，
 * 取验证码（33）和重设密码（120）交给handleServerCode
 */
final class ResponseHandler extends Handler {
    private final SMSCodeRetrievePassword activity;

    ResponseHandler(SMSCodeRetrievePassword activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        SMSCodeRetrievePassword.dismissProgressDialog(activity);
        SMSCodeRetrievePassword.enableButtons(activity);
        SMSCodeRetrievePassword.clearPresenter(activity);
        // Only the user-info request type goes to handleResponseMessage. Every other what goes to
        // handleServerCode, with arg1 as text.
        if (msg.what == UserInfoPresenter.REQUEST_TYPE) {
            activity.handleResponseMessage(msg);
        }
        else {
            activity.handleServerCode(String.valueOf(msg.arg1), msg.what);
        }
    }
}
