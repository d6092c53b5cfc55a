/*
 * Requests the plugin list under type 130 and hands the response root to a new PluginInfoParser.
 * The parser's result becomes the result object.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

import com.obletec.bplusc.presenter.parser.PluginInfoParser;
import com.obletec.bplusc.presenter.result.DescriptionResult;

/**
 * 描述：取可下载的插件列表（请求getPluginList，不带参数）。应答为若干plugin元素，各带id、name、url、size（字节数）
 * 和version属性；结果（obj）为PluginInfoData的列表。
 */
public class PluginInfoLoader extends AbsPresenter {
    public static final int REQUEST_TYPE = 130;

    public PluginInfoLoader(Handler handler) {
        super(handler);
    }

    /**
     * The request carries no parameters, so this entry point passes a null Bundle to sendRequest.
     */
    public void sendRequest() {
        sendRequest(null);
    }

    @Override
    protected int getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    protected String getAction() {
        return "getPluginList";
    }

    @Override
    protected Object parseResult(DescriptionResult root) {
        return new PluginInfoParser().parse(root);
    }
}
