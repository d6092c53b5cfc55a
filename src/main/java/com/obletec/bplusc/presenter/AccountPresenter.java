/*
 * A base for account requests that copies the caller's parameters into a new form and adds account
 * fields before the shared send. The header map itself still reaches the server as headers through
 * AbsPresenter.post.
 */
package com.obletec.bplusc.presenter;

import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.util.ErrorMessages;

import java.util.Map;

/**
 * 描述：账户请求的基类：请求类型和请求名由子类给出。参数中请求头x-obletec-msisdn的号码也作为表单项msisdn
 * 送出，并带上客户端版本（服务端据此解开登录密码）。
 */
abstract class AccountPresenter extends AbsPresenter {
    private final int requestType;

    private final String action;

    AccountPresenter(Handler handler, int requestType, String action) {
        super(handler);
        this.requestType = requestType;
        this.action = action;
    }

    @Override
    protected int getRequestType() {
        return requestType;
    }

    @Override
    protected String getAction() {
        return action;
    }

    @Override
    public void sendRequest(Bundle params) {
        Bundle form = new Bundle();
        if (params != null) {
            // Copying leaves the caller's Bundle untouched.
            form.putAll(params);
            for (String key : params.keySet()) {
                Object value = params.get(key);
                // If several maps carry the header, the last one in keySet order wins.
                if (value instanceof Map && ((Map<?, ?>) value).get("x-obletec-msisdn") != null) {
                    form.putString("msisdn", String.valueOf(((Map<?, ?>) value).get("x-obletec-msisdn")));
                }
            }
        }
        // This overwrites any version the caller passed.
        form.putString("version", ErrorMessages.getClientVersion());
        super.sendRequest(form);
    }
}
