/*
 * Web page activity that starts at the help page under the configured server address.
 */
package com.obletec.bplusc.help;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.web.WebPageActivity;

/**
 * 描述：帮助页面
 */
public class HelpMainPage extends WebPageActivity {
    @Override
    protected String getStartUrl() {
        return AppConfig.getServerUrl() + "files/web/help.html";
    }
}
