/*
 * The percent label follows every change of the bar, whether from a drag or from code. AppConfig
 * stores and saves the value only when the finger lifts.
 */
package com.obletec.bplusc.reader.book;

import android.widget.SeekBar;

import com.obletec.bplusc.config.AppConfig;

/**
 * The blue light filter bar shows and stores its percent.
 */
final class BlueFilterSeekListener implements SeekBar.OnSeekBarChangeListener {
    final ReaderSettingMoreActivity activity;

    BlueFilterSeekListener(ReaderSettingMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The progress is shown as it is, for example 40 as "40%".
        activity.blueFilterPercentText.setText(progress + "%");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Reads the final position from the bar itself rather than the last value shown.
        AppConfig.setBlueFilterPercent(seekBar.getProgress());
        AppConfig.save();
    }
}
