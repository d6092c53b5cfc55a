/*
 * Binds request type 103 to the account action getUserProfile, with the rest inherited from
 * AccountPresenter.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

/**
 * 描述：登录后取用户资料。应答的profile元素带userName；未登录（会话失效）为7071。
 */
public class UserProfilePresenter extends AccountPresenter {
    public static final int REQUEST_TYPE = 103;

    public UserProfilePresenter(Handler handler) {
        super(handler, REQUEST_TYPE, "getUserProfile");
    }
}
