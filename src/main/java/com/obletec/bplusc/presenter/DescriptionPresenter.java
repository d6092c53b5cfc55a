/*
 * Hands the reply to DescriptionParser and still delivers the reply root.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

import com.obletec.bplusc.presenter.parser.DescriptionParser;
import com.obletec.bplusc.presenter.result.DescriptionResult;

/**
 * 描述：取服务端的描述项（参数keys为所要的键）。应答为若干description元素，各带key和value属性。
 */
public class DescriptionPresenter extends AbsPresenter {
    public static final int REQUEST_TYPE = 27;

    public DescriptionPresenter(Handler handler) {
        super(handler);
    }

    @Override
    protected int getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    protected String getAction() {
        return "getDescriptions";
    }

    @Override
    protected Object parseResult(DescriptionResult root) {
        // This is called only for its side effect; its return value is ignored.
        DescriptionParser.getDescriptions(root);
        return root;
    }
}
