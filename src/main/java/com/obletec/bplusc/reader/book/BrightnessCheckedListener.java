/*
 * Maps each backlight radio button to a timeout in milliseconds for the activity. always on is -1,
 * and the other buttons give 60000, 180000, 300000 and 600000, which are 1, 3, 5 and 10 minutes.
 * Any other id passes nothing on.
 */
package com.obletec.bplusc.reader.book;

import android.widget.RadioGroup;

import com.mirotra.client.R;

/**
 * The backlight buttons: always on, 1, 3, 5 or 10 minutes.
 */
final class BrightnessCheckedListener implements RadioGroup.OnCheckedChangeListener {
    final ReaderSettingMoreActivity activity;

    BrightnessCheckedListener(ReaderSettingMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.reader_setting_bright1_btn) {
            activity.onBacklightTimeSelected(-1);
        } else if (checkedId == R.id.reader_setting_bright2_btn) {
            activity.onBacklightTimeSelected(60000);
        } else if (checkedId == R.id.reader_setting_bright3_btn) {
            activity.onBacklightTimeSelected(180000);
        } else if (checkedId == R.id.reader_setting_bright4_btn) {
            activity.onBacklightTimeSelected(300000);
        } else if (checkedId == R.id.reader_setting_bright5_btn) {
            activity.onBacklightTimeSelected(600000);
        }
    }
}
