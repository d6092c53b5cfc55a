/*
 * Binds request type 102 to the account action getToken and inherits the rest from
 * AccountPresenter.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

/**
 * 描述：取登录令牌（短信登录）。应答的token元素的value为加密的令牌（TokenParser读取）。
 */
public class TokenPresenter extends AccountPresenter {
    public static final int REQUEST_TYPE = 102;

    public TokenPresenter(Handler handler) {
        super(handler, REQUEST_TYPE, "getToken");
    }
}
