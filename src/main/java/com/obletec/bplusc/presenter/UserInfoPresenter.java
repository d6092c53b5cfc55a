/*
 * Binds request type 108 to the account action getUserInfo and inherits sending and parsing from
 * AccountPresenter.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

/**
 * 描述：查询号码（参数msisdnList）的注册状态。应答为若干userInfo元素，带msisdn、registerStatus（-1非手机号，0未注册，1已注册，2未设密码）和密保问题question（UserInfoParser读取）。
 */
public class UserInfoPresenter extends AccountPresenter {
    public static final int REQUEST_TYPE = 108;

    public UserInfoPresenter(Handler handler) {
        super(handler, REQUEST_TYPE, "getUserInfo");
    }
}
