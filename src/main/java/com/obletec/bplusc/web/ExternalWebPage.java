/*
 * Web page that opens the URL from the LOADING_URL_TAG extra instead of the URL extra.
 */
package com.obletec.bplusc.web;

/**
 * 描述：外部页面，地址为LOADING_URL_TAG。JSWebView不给它加令牌、客户端请求头和UA。
 */
public class ExternalWebPage extends WebPageActivity {
    @Override
    protected String getStartUrl() {
        return getIntent().getStringExtra("LOADING_URL_TAG");
    }
}
