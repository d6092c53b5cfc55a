/*
 * Applies the four custom layout sliders to the reader. Each callback stores the slider position
 * and its converted value on the reader, re-lays out the page with that value, then saves the
 * position through AppConfig. The saved positions, not the values, are what the settings panel
 * later converts back into spacings.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.book.TrackChangeCallback;

final class LocalBookLayoutListener implements TrackChangeCallback {
    final LocalBookReader reader;

    LocalBookLayoutListener(LocalBookReader r) {
        this.reader = r;
    }

    @Override
    public final void onTrackOneChanged(int progress, float f) {
        this.reader.lineSpacingProgress = progress;
        // Track one's value is the line spacing.
        this.reader.lineSpacing = f;
        this.reader.changeLineSpacing(f);

        // Each track writes its own slot, 0 for line spacing through 3 for horizontal space. The
        // save follows every change, so each slider move is persisted at once.
        AppConfig.setThemeColor0(progress);
        AppConfig.save();
    }

    @Override
    public final void onTrackTwoChanged(int progress, float f) {
        this.reader.paragraphSpacingProgress = progress;
        this.reader.paragraphSpacing = f;
        this.reader.changeParagraphSpacing(f);

        AppConfig.setThemeColor1(progress);
        AppConfig.save();
    }

    @Override
    public final void onTrackThreeChanged(int progress, float f) {
        this.reader.verticalSpaceProgress = progress;
        this.reader.verticalSpace = f;
        this.reader.changeVerticalSpace(f);

        AppConfig.setThemeColor2(progress);
        AppConfig.save();
    }

    @Override
    public final void onTrackFourChanged(int progress, float f) {
        this.reader.horizontalSpaceProgress = progress;
        this.reader.horizontalSpace = f;
        this.reader.changeHorizontalSpace(f);

        AppConfig.setThemeColor3(progress);
        AppConfig.save();
    }
}
