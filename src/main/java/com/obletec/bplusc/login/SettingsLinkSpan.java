/*
 * Adds nothing to NetworkSettingsSpan. LoginFailureDialogs places it on the generic failure
 * dialog's network-settings link, so clicks open the same settings screens.
 */
package com.obletec.bplusc.login;

import android.content.Context;

/**
 * Description: NetworkSettingsSpan的子类
 */

final class SettingsLinkSpan extends NetworkSettingsSpan {

    SettingsLinkSpan(Context paramContext) {
        super(paramContext);
    }
}
