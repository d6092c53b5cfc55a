/*
 * Adds the client version, channel and screen size to the caller's parameters before sending the
 * update check.
 */
package com.obletec.bplusc.presenter;

import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.httpservice.download.AppContext;
import com.obletec.bplusc.util.ErrorMessages;

/**
 * 描述：检查客户端升级。送出客户端版本、渠道号和屏幕尺寸；有新版本时结果码为0，应答的client元素带
 * updateUrl和forceUpdate（AppContext.parseClientInfo读取），已是最新时为7016。
 */
public class CheckUpdatePresenter extends AbsPresenter {
    public static final int REQUEST_TYPE = 35;

    public CheckUpdatePresenter(Handler handler) {
        super(handler);
    }

    @Override
    protected int getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    protected String getAction() {
        return "checkUpdate";
    }

    @Override
    public void sendRequest(Bundle params) {
        Bundle form = new Bundle();
        if (params != null) {
            // Copying leaves the caller's Bundle unchanged.
            form.putAll(params);
        }
        // These three fields overwrite any caller values under the same keys.
        form.putString("version", ErrorMessages.getClientVersion());
        form.putString("channelId", AppContext.getChannelId());
        form.putString("screen", AppContext.getScreenSize());
        super.sendRequest(form);
    }
}
