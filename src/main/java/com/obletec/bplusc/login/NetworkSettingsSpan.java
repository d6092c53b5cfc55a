/*
 * A clickable span that opens a system settings screen: airplane-mode settings when the tapped
 * TextView is alert_offline_text, and wireless settings otherwise. It keeps the context passed at
 * construction for starting the activity.
 */
package com.obletec.bplusc.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.obletec.bplusc.reader.ui.ThemeColors;
import com.mirotra.client.R;

/**
 * * Description: 可监听点击事件，跳转到网络设置页面
 */

class NetworkSettingsSpan extends ClickableSpan {
    private Context context;

    public NetworkSettingsSpan(final Context paramContext) {
        context = paramContext;
    }

    @Override
    public void onClick(final View view) {
        // The view is the TextView that holds the span. SettingsLinkSpan is placed on
        // alert_dns_text, so that link reaches the else branch.
        if (view.getId() == R.id.alert_offline_text) {
            Intent intent = new Intent("android.settings.AIRPLANE_MODE_SETTINGS");
            context.startActivity(intent);
        } else {
            Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
            context.startActivity(intent);
        }

    }

    @Override
	public void updateDrawState(final TextPaint paramTextPaint) {
        // The color is read through ThemeColors rather than directly from resources, and the
        // underline is removed.
        paramTextPaint.setColor(ThemeColors.getColor(R.color.offline_dns_dialog_link_color));
        paramTextPaint.setUnderlineText(false);
    }
}
