/*
 * Web page whose start URL is the configured server address plus a fixed path, not the launch
 * Intent's URL.
 */
package com.obletec.bplusc.web;

import com.obletec.bplusc.config.AppConfig;

/**
 * 描述：应用推荐页面
 */
public class RecommendActivity extends WebPageActivity {
    @Override
    protected String getStartUrl() {
        return AppConfig.getServerUrl() + "files/web/recommend.html";
    }
}
