/*
 * On release, turns the bar's progress into a speed level, so progress 4 gives level 5. It stores
 * the level in AppConfig, shows it on the panel, then reports SEEKBAR to the panel's listener.
 */
package com.obletec.bplusc.reader;

import android.widget.SeekBar;

import com.obletec.bplusc.config.AppConfig;

/**
 * 报纸朗读面板的语速条: 松开时保存语速(进度0到8为语速1到9), 显示出来, 并以SEEKBAR交给按钮监听.
 */
final class SpeedSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final PaperTTSMoreView view;

    SpeedSeekBarListener(PaperTTSMoreView view) {
        this.view = view;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        int level = seekBar.getProgress() + 1;
        AppConfig.setSpeedLevel(level);
        view.setSpeed(level);
        // The level is saved and shown even with no listener set; only the notice is skipped.
        if (view.voiceChangeListener != null) {
            view.voiceChangeListener.handleActionRelease(ToolbarButton.SEEKBAR);
        }
    }
}
