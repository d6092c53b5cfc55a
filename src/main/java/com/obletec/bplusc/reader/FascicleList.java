/*
 * Reuses the web page activity to show the volumes and listens for script callbacks from the page.
 * A chapterProductInfoClicked action returns the btn_id value with RESULT_OK and closes the page.
 * Every other action is ignored.
 */
package com.obletec.bplusc.reader;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.obletec.bplusc.web.BPlusCWebView.Actions;
import com.obletec.bplusc.web.JSWebView;
import com.obletec.bplusc.web.WebPageActivity;
import com.mirotra.client.R;

/**
 * 分册列表：分册图书各册的订购页（启动意图的URL）。页面点选一册时（chapterProductInfoClicked）以该册的btn_id
 * 作结果FASCICLE_ID_TAG交回调用者并关闭。
 */
public class FascicleList extends WebPageActivity implements JSWebView.JsObserver {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the first child of the page frame to be a JSWebView; that child must exist once
        // super.onCreate has run.
        ViewGroup content = (ViewGroup) findViewById(R.id.simple_page_content_frameLayout);
        ((JSWebView) content.getChildAt(0)).setJsObserver(this);
    }

    @Override
    public void handleJSCallback(Actions action, Bundle data) {
        if (action == Actions.chapterProductInfoClicked) {
            setResult(RESULT_OK, new Intent().putExtra("FASCICLE_ID_TAG", data.getString("btn_id")));
            finish();
        }
    }
}
