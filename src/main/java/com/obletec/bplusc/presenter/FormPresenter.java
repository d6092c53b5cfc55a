/*
 * A generic request: the caller fixes the message type and the action per instance, and the reply
 * root is delivered unparsed.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

/**
 * 描述：由调用者给出请求名和请求类型的表单请求（小界面的提交：绑定付费号码、密码提示问题、意见反馈、评分、赠送和推荐图书）。
 */
public class FormPresenter extends AbsPresenter {
    /**
     * Passed in by the caller, so it must not clash with other request types handled by the same
     * Handler.
     */
    private final int requestType;

    private final String action;

    public FormPresenter(Handler handler, int requestType, String action) {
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
}
