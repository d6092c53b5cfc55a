/*
 * Lazily created singleton that routes page actions through login, serves server-provided
 * description strings from a cache filled asynchronously, and opens URLs in a separate web page. A
 * missed key triggers a request whose reply lands on the main-thread handler and is merged into
 * the cache, so the value is only available on a later call.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.presenter.DescriptionPresenter;
import com.obletec.bplusc.presenter.parser.DescriptionParser;
import com.obletec.bplusc.presenter.result.DescriptionResult;
import com.obletec.bplusc.web.CommonWebPage;
import com.obletec.bplusc.web.JSWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述：页面动作的宿主：要登录的动作（registerCallback，登录结果交给回调），服务端描述项的值（getString，
 * 还没取到时取回来备下次用，本次为null），另开网页（openWebPage）。
 */
public final class ActivityManager {
    private static ActivityManager instance;

    private final Map<String, String> descriptions = new HashMap<String, String>();

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only a reply with arg1 of 0 is merged; any other leaves the cache unchanged, so the
            // next lookup asks again.
            if (msg.arg1 == 0) {
                descriptions.putAll(DescriptionParser.getDescriptions((DescriptionResult) msg.obj));
            }
        }
    };

    private ActivityManager() {
    }

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    /**
     * 已登录时直接交出true，否则打开登录界面，登录成功交出true，取消交出false
     */
    public void registerCallback(final BookshelfCallback callback) {
        LoginHelper.checkLogin(CMActivity.getCurrentActivity(), new LoginCallback() {
            @Override
            public void execute() {
                // The first argument is always null; only the Boolean carries the result.
                callback.callback(null, Boolean.TRUE);
            }

            @Override
            public void onCancel() {
                callback.callback(null, Boolean.FALSE);
            }
        });
    }

    public String getString(String key) {
        String value = descriptions.get(key);
        // Each miss sends a fresh request for that one key, even while an earlier request for it
        // is still pending.
        if (value == null) {
            ArrayList<String> keys = new ArrayList<String>();
            keys.add(key);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("keys", keys);
            new DescriptionPresenter(handler).sendRequest(bundle);
        }
        return value;
    }

    /**
     * 在新的页面打开url；refreshUrl不为空时，发起的页面同时载入它，回来时已是新的
     */
    public void openWebPage(JSWebView view, String url, String refreshUrl) {
        Context context = view.getContext();
        context.startActivity(new Intent(context, CommonWebPage.class).putExtra("URL", url));
        // The new page is started before the refresh, so the originating view reloads behind it.
        if (refreshUrl != null && refreshUrl.length() > 0) {
            view.loadUrl(refreshUrl);
        }
    }
}
