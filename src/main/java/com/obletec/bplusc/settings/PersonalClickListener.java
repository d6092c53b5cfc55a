/*
 * Handles clicks on the menu popup that PersonalLayout shows on the MENU key. The clicked view's
 * tag is parsed as an action code. Tag 46 toggles night mode through NightModeManager and stores
 * the result in AppConfig, tags 32 and 33 run LoginHelper's login-option handling, and each of
 * these closes the popup first.
 */
package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.reader.nightmode.NightModeManager;
import com.obletec.bplusc.util.Logger;

final class PersonalClickListener implements View.OnClickListener {
    final PersonalLayout personalLayout;

    PersonalClickListener(PersonalLayout personalLayout){
        this.personalLayout = personalLayout;
    }
    @Override
    public void onClick(View v) {
        boolean nightMode = false;
        Logger.debug("tester","PersonalLayout v.getTag().toString():" + v.getTag().toString());
        // The tag must be numeric; unlike ItemClickListener there is no fallback here, so any
        // other tag throws NumberFormatException.
        int itemIndex = Integer.parseInt(v.getTag().toString());
        switch (itemIndex) {
            // 46 flips night mode.
            case 46:
                nightMode = AppConfig.isNightMode();
                personalLayout.popupView.dismiss();
                if (!nightMode) {
                    NightModeManager.getInstance().enableNightMode();
                    AppConfig.setNightMode(true);
                } else {
                    NightModeManager.getInstance().disableNightMode();
                    AppConfig.setNightMode(false);
                }
                break;
            // 32 has no body and falls through, so it shares the branch of 33.
            case 32:

            case 33:
                personalLayout.popupView.dismiss();
                LoginHelper.getLoginOption();
                LoginHelper.handleLoginOption(personalLayout.context, null);
                break;
            default:
                break;
        }
    }
}
