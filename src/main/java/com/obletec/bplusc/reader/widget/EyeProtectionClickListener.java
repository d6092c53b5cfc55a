/*
 * Each click flips the stored eye-protection setting, saves it, and sets the icon background to
 * the open or closed image for the new state.
 */
package com.obletec.bplusc.reader.widget;

import android.view.View;
import android.widget.ImageView;

import com.obletec.bplusc.config.AppConfig;
import com.mirotra.client.R;

/**
 * 设置面板的护眼开关: 切换护眼设置并换图标.
 */
final class EyeProtectionClickListener implements View.OnClickListener {
    final AbsScrollableIndicatorBar bar;

    private final ImageView icon;

    EyeProtectionClickListener(AbsScrollableIndicatorBar bar, ImageView icon) {
        this.bar = bar;
        this.icon = icon;
    }

    @Override
    public final void onClick(View v) {
        // The new state is read from the stored setting, not from the icon, so the icon follows
        // the setting after each click.
        boolean on = !AppConfig.isEyeProtectionOn();
        AppConfig.setEyeProtection(on);
        AppConfig.save();
        icon.setBackgroundResource(on ? R.drawable.eye_protection_open : R.drawable.eye_protection_close);
    }
}
