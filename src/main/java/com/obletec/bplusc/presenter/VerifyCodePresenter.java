/*
 * Binds request type 33 to the account action getVerifyCode, with the rest inherited from
 * AccountPresenter.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

/**
 * 描述：向号码（参数payMsisdn）发送短信验证码；2010为号码无效，7073为未注册。
 */
public class VerifyCodePresenter extends AccountPresenter {
    public static final int REQUEST_TYPE = 33;

    public VerifyCodePresenter(Handler handler) {
        super(handler, REQUEST_TYPE, "getVerifyCode");
    }
}
