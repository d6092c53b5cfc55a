/*
 * Sends the unbind account request.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

/**
 * 描述：解除当前帐号绑定的付费号码；7071为会话失效。
 */
public class BindPresenter extends AccountPresenter {
    public static final int REQUEST_TYPE = 106;

    public BindPresenter(Handler handler) {
        super(handler, REQUEST_TYPE, "unbind");
    }
}
