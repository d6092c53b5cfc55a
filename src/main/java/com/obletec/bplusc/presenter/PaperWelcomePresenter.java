/*
 * Requests the welcome pages under type 120 and wraps the response root in a PresenterResponse
 * without reading it. The polling and welcome elements are left to a separate parser.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

import com.obletec.bplusc.presenter.model.PresenterResponse;
import com.obletec.bplusc.presenter.result.DescriptionResult;

/**
 * 描述：取启动时的欢迎页（参数channelid、enterpriseid）。应答的polling元素带type和time，
 * 每个welcome元素是一页（showType、detailUrl、imageUrl、shareText、onlineUrl），由PaperWelcomeParser读取。
 */
public class PaperWelcomePresenter extends AbsPresenter {
    public static final int REQUEST_TYPE = 120;

    public PaperWelcomePresenter(Handler handler) {
        super(handler);
    }

    @Override
    protected int getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    protected String getAction() {
        return "getPaperWelcome";
    }

    @Override
    protected Object parseResult(DescriptionResult root) {
        // The root is wrapped whatever its code, so error responses reach the parser too.
        return new PresenterResponse(root);
    }
}
