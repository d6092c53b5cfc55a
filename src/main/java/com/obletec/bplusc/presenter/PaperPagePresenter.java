/*
 * Maps request type 105 to getPaperPage. With no parseResult override, the response is handled by
 * AbsPresenter's default parsing.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

/**
 * 描述：取报纸的一个版面（参数url为报纸地址，page为版面序号，从0起）。应答为paper元素（id、title、
 * pages版面数）和page元素（index、title），page下各article元素带title属性，文字为正文。
 */
public class PaperPagePresenter extends AbsPresenter {
    public static final int REQUEST_TYPE = 105;

    public PaperPagePresenter(Handler handler) {
        super(handler);
    }

    @Override
    protected int getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    protected String getAction() {
        return "getPaperPage";
    }
}
