/*
 * Binds request type 120 to the account action resetPassword, with sending and parsing inherited
 * from AccountPresenter.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

/**
 * 描述：以验证码（verifyCodeType 0为短信验证码，1为密保答案）重设密码（password，以应用密钥加密）；7110为验证码错误，7118为密码过短。
 */
public class ResetPasswordPresenter extends AccountPresenter {
    public static final int REQUEST_TYPE = 120;

    public ResetPasswordPresenter(Handler handler) {
        super(handler, REQUEST_TYPE, "resetPassword");
    }
}
