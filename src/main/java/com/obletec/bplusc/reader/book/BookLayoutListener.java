/*
 * Routes four sliders of the user-defined format panel to line spacing, paragraph spacing,
 * vertical margin and horizontal margin. Each callback keeps the raw progress on the reader and
 * applies the mapped value v at once. It then saves the progress through the AppConfig ThemeColor
 * slot of the same index, 0 to 3.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.config.AppConfig;

/**
 * The user-defined format panel: each slider sets its spacing at once and its position is kept.
 */
final class BookLayoutListener implements TrackChangeCallback {
    final BookReader reader;

    BookLayoutListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public final void onTrackOneChanged(int progress, float v) {
        reader.lineSpacingProgress = progress;
        reader.changeLineSpacing(v);
        // The progress is saved rather than v, so the slider can be put back to its old position.
        AppConfig.setThemeColor0(progress);
        AppConfig.save();
    }

    @Override
    public final void onTrackTwoChanged(int progress, float v) {
        reader.paragraphSpacingProgress = progress;
        reader.changeParagraphSpacing(v);
        AppConfig.setThemeColor1(progress);
        AppConfig.save();
    }

    @Override
    public final void onTrackThreeChanged(int progress, float v) {
        reader.verticalMarginProgress = progress;
        reader.changeVerticalMargin(v);
        AppConfig.setThemeColor2(progress);
        AppConfig.save();
    }

    @Override
    public final void onTrackFourChanged(int progress, float v) {
        reader.horizontalMarginProgress = progress;
        reader.changeHorizontalMargin(v);
        AppConfig.setThemeColor3(progress);
        AppConfig.save();
    }
}
