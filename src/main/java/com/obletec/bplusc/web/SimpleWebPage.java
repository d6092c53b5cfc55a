/*
 * Web page whose title can be fixed from the URL and whose back key can close it directly.
 */
package com.obletec.bplusc.web;

import android.os.Bundle;

/**
 * 描述：页面打开的简单页面。标题取地址中的ftl_title参数（没有时为页面标题）；
 * SIMPLE_PAGE_CLOSE_TAG为"true"时返回键直接关闭本页。
 */
public class SimpleWebPage extends WebPageActivity {
    private String mFixedTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate has started loading; a title set here stays, because
        // onTitleReceived then ignores page titles.
        mFixedTitle = JSWebView.getTitleInUrl(getIntent().getStringExtra("URL"));
        if (mFixedTitle != null) {
            setTitleBarText(mFixedTitle);
        }
    }

    @Override
    void onTitleReceived(String title) {
        if (mFixedTitle == null) {
            super.onTitleReceived(title);
        }
    }

    @Override
    public void onBackClickListener() {
        // Only the exact string "true" closes the page directly; any other value leaves the
        // decision to the base class's page script.
        if ("true".equals(getIntent().getStringExtra("SIMPLE_PAGE_CLOSE_TAG"))) {
            finish();
        }
        else {
            super.onBackClickListener();
        }
    }
}
