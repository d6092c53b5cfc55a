/*
 * Handler callback for a recommend-message reply: on result 0 with a body it marks recommendations
 * as loaded and asks LoginModel to broadcast each message element's reqId.
 */
package com.obletec.bplusc.login;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.presenter.result.DescriptionResult;

/**
 * 描述：推荐消息的结果：取到后记下已加载，每条消息（message元素的reqId）发一个广播
 */
final class RecommendResultCallback implements Handler.Callback {
    private final LoginModel model;

    RecommendResultCallback(LoginModel model) {
        this.model = model;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.arg1 == 0 && msg.obj != null) {
            AppConfig.setRecommendLoaded(true);
            for (DescriptionResult message : ((DescriptionResult) msg.obj).getChildren("message")) {
                // reqId goes through Long.parseLong, so a missing or non-numeric attribute throws
                // NumberFormatException out of the callback.
                LoginModel.sendRecommendMessageBroadcast(model, Long.parseLong(message.getAttribute("reqId")));
            }
        }
        return true;
    }
}
