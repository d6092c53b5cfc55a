package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.book.TrackChangeCallback;

/**
 * Each slider change updates the reader's field, applies the value at once, and persists the
 * progress.
 */
final class LocalBookLayoutListener implements TrackChangeCallback {
    final LocalBookReader reader;

    LocalBookLayoutListener(LocalBookReader r) {
        this.reader = r;
    }

    @Override
    public final void onTrackOneChanged(int progress, float f) {
        this.reader.trackOneProgress = progress;
        // Track one's value is kept as fontScale rather than a separate track field.
        this.reader.fontScale = f;
        this.reader.applyTrackOneValue(f);

        // Only the integer progress is persisted. The float value is rederived from it with
        // progressToValue when the panel opens.
        AppConfig.setTrackOneProgress(progress);
        // Config is saved on every change.
        AppConfig.save();
    }

    @Override
    public final void onTrackTwoChanged(int progress, float f) {
        this.reader.trackTwoProgress = progress;
        this.reader.trackTwoValue = f;
        this.reader.applyTrackTwoValue(f);

        AppConfig.setTrackTwoProgress(progress);
        AppConfig.save();
    }

    @Override
    public final void onTrackThreeChanged(int progress, float f) {
        this.reader.trackThreeProgress = progress;
        this.reader.trackThreeValue = f;
        this.reader.applyTrackThreeValue(f);

        AppConfig.setTrackThreeProgress(progress);
        AppConfig.save();
    }

    @Override
    public final void onTrackFourChanged(int progress, float f) {
        this.reader.trackFourProgress = progress;
        this.reader.trackFourValue = f;
        this.reader.applyTrackFourValue(f);

        AppConfig.setTrackFourProgress(progress);
        AppConfig.save();
    }
}
