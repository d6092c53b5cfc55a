/*
 * Sends the read-aloud speed only when the finger leaves the bar, as progress plus one, so
 * progress 0 gives speed 1; changes during the drag are ignored.
 */
package com.obletec.bplusc.reader;

import android.widget.SeekBar;

/**
 * 描述：朗读面板语速条的监听器，松手时把语速（进度加1，1起算）交给面板的回调
 */
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final TTSMoreView view;

    SeekBarListener(TTSMoreView view) {
        this.view = view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (view.callback != null) {
            view.callback.onSpeedChanged(seekBar.getProgress() + 1);
        }
    }
}
