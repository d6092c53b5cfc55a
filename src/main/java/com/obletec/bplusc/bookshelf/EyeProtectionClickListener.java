/*
 * Toggles eye protection on click. The new flag is the opposite of AppConfig's current value and
 * is saved at once; the button background then switches to the open or closed icon to match.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

import com.obletec.bplusc.config.AppConfig;
import com.mirotra.client.R;

/**
 * 描述：书架上的护眼开关：切换护眼模式（阅读界面按它加护眼滤镜）并换按钮图标
 */
final class EyeProtectionClickListener implements View.OnClickListener {
    final LocalMainActivity activity;

    EyeProtectionClickListener(LocalMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        boolean on = !AppConfig.isEyeProtectionOn();
        AppConfig.setEyeProtection(on);
        AppConfig.save();
        activity.eyeProtectionButton.setBackgroundResource(on ? R.drawable.eye_protection_open : R.drawable.eye_protection_close);
    }
}
