/*
 * A plain request; its reply root is delivered unparsed, and callers parse it themselves.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

/**
 * 描述：给内容投月票（buyStatus），参数contentId、type（1）、ticketCode、verifyCode、needSubVC。成功为0；
 * 没有月票时为7107，应答的ticket元素带bookId、ticketCode、priceDesc（由MonthTicketPresenter解析）。
 */
public class BuyStatusPresenter extends AbsPresenter {
    /**
     * The 'what' value of its result messages.
     */
    public static final int REQUEST_TYPE = 15;

    public BuyStatusPresenter(Handler handler) {
        super(handler);
    }

    @Override
    protected int getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    protected String getAction() {
        return "buyStatus";
    }
}
