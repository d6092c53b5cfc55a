/*
 * Each click writes the check box's state to the app config and saves it.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.config.AppConfig;

/**
 * The volume key paging check box stores its state.
 */
final class VolumeFlipClickListener implements View.OnClickListener {
    final ReaderSettingMoreActivity activity;

    VolumeFlipClickListener(ReaderSettingMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A CheckBox toggles before its click listener runs, so this reads the state just chosen.
        AppConfig.setVolumeKeyPaging(activity.volumeFlipCheckBox.isChecked());
        AppConfig.save();
    }
}
