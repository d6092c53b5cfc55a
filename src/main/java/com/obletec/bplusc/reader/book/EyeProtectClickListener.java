/*
 * On each click, copies the eye protection check box state into AppConfig and saves it right away.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.config.AppConfig;

/**
 * The eye protection check box stores its state.
 */
final class EyeProtectClickListener implements View.OnClickListener {
    final ReaderSettingMoreActivity activity;

    EyeProtectClickListener(ReaderSettingMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Reads the activity's check box instead of v, so the stored value always follows that
        // box.
        AppConfig.setEyeProtection(activity.eyeProtectCheckBox.isChecked());
        AppConfig.save();
    }
}
