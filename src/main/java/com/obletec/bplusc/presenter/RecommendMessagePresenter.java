/*
 * Binds request type 104 to the account action getRecommendMessage and inherits the rest from
 * AccountPresenter.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

/**
 * 描述：登录后取推荐消息。应答为若干message元素，各带reqId。
 */
public class RecommendMessagePresenter extends AccountPresenter {
    public static final int REQUEST_TYPE = 104;

    public RecommendMessagePresenter(Handler handler) {
        super(handler, REQUEST_TYPE, "getRecommendMessage");
    }
}
