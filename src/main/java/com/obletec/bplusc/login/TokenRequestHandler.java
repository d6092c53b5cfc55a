/*
 * Handler on a given looper that sends the token request and then arms a carrier timeout with
 * itself. When a message with what CarrierInfo.TIMEOUT arrives, it releases and drops the model's
 * token presenter and reports failure "-1" to LoginModel.handleGetToken with no reply.
 */
package com.obletec.bplusc.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.account.ClientHashProvider;
import com.obletec.bplusc.httpservice.network.CarrierInfo;

/**
 * 描述：取令牌：消息0发出请求（带IMSI、客户端标识和登录步骤）并开始计时；超时（CarrierInfo.TIMEOUT）时
 * 丢弃这次请求，按失败处理。
 */
final class TokenRequestHandler extends Handler {
    private final LoginModel model;

    TokenRequestHandler(LoginModel model, Looper looper) {
        super(looper);
        this.model = model;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == CarrierInfo.TIMEOUT) {
            model.tokenPresenter.release();
            model.tokenPresenter = null;
            LoginModel.handleGetToken(model, "-1", null);
            return;
        }
        // Any what other than CarrierInfo.TIMEOUT sends a new request, so the handler must not
        // receive unrelated messages.
        Bundle bundle = new Bundle();
        bundle.putString("simsi", model.carrierInfo.getImsi());
        bundle.putString("clientHash", new String(ClientHashProvider.getClientHash()));
        bundle.putInt("requestStep", model.requestStep);
        model.tokenPresenter.sendRequest(bundle);
        model.carrierInfo.startTimeout(this);
    }
}
