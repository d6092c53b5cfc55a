/*
 * Shows the eye protection bar's value as a percent on every change. It saves the value through
 * AppConfig only on release, so one drag writes the config once.
 */
package com.obletec.bplusc.reader.book;

import android.widget.SeekBar;

import com.obletec.bplusc.config.AppConfig;

/**
 * The eye protection brightness bar shows and stores its percent.
 */
final class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
    final ReaderSettingMoreActivity activity;

    BrightnessSeekListener(ReaderSettingMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.brightnessPercentText.setText(progress + "%");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Takes the final position from the bar, not the last value passed to onProgressChanged.
        AppConfig.setBrightnessPercent(seekBar.getProgress());
        AppConfig.save();
    }
}
