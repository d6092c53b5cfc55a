/*
 * Implemented by requesters to receive the error dialog's retry-or-abandon choice as a single
 * boolean.
 */
package com.obletec.bplusc.login;

/**
 * 描述：请求出错后，错误提示框把用户的选择交回请求方：true为重试（重新登录后重发），false为放弃
 */
public interface ResendCallback {
    void resendRequest(boolean resend);
}
