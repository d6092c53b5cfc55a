/*
 * Acts only when the user releases the second seek bar. Unless the progress is already a multiple
 * of 10, it is snapped and written back to owner.secondSeekBar. The result is converted with
 * progressToValue for track 2 and passed to onTrackThreeChanged if a callback is set.
 */
package com.obletec.bplusc.reader.book;

import android.widget.SeekBar;

/**
 * TrackSeekListenerTwo
 */
final class TrackSeekListenerTwo implements SeekBar.OnSeekBarChangeListener {
    final SeekBarController owner;

    /**
     * Constructor
     * 
     * @param owner
     *            SeekBarController
     */
    TrackSeekListenerTwo(SeekBarController owner) {
        this.owner = owner;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        if (progress % 10 != 0) {
            progress = SeekBarController.snapProgress(progress);
            owner.secondSeekBar.setProgress(progress);
        }
        float value = SeekBarController.progressToValue(owner.getContext(), 2, progress);
        if (owner.trackChangeCallback != null) {
            owner.trackChangeCallback.onTrackThreeChanged(progress, value);
        }
    }

    /**
     * Empty; only the release handler above reports a value.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }
}
