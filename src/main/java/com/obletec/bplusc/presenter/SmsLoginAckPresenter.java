/*
 * Binds request type 105 to the account action smsLoginAck and inherits the rest from
 * AccountPresenter.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

/**
 * 描述：上报短信登录的统计（参数report）。
 */
public class SmsLoginAckPresenter extends AccountPresenter {
    public static final int REQUEST_TYPE = 105;

    public SmsLoginAckPresenter(Handler handler) {
        super(handler, REQUEST_TYPE, "smsLoginAck");
    }
}
