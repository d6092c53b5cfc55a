/*
 * Drives the scrollable indicator bar from a SeekBar. While the user drags, the bar previews the
 * percentage live; when the thumb is released, the final value is reported to the bar's listener.
 * The silent flag suppresses the percentage text and the floating label, while preview, tracking
 * and reporting stay the same.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;
import android.widget.SeekBar;
import com.obletec.bplusc.settings.BrightSettings;

final class IndicatorSeekListener implements SeekBar.OnSeekBarChangeListener {

    final BookScrollableIndicatorBar indicatorBar;
    private final boolean silent;

    IndicatorSeekListener(BookScrollableIndicatorBar indicatorBar, boolean silent) {
        this.indicatorBar = indicatorBar;
        this.silent = silent;
    }

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress set from code is ignored here, so setting the bar programmatically triggers no
		// preview.
		if (fromUser) {
			indicatorBar.progressValue = progress;
            indicatorBar.previewProgress(progress);
            if (!silent) {
                indicatorBar.progressLabel.setText(String.valueOf(progress) + "%");
                indicatorBar.setProgressText(String.valueOf(progress) + "%");
            }
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	    BookScrollableIndicatorBar.trackEvent(indicatorBar, "book_pro_flipProBar", "");
		if (!silent) {
			// Shows the floating label (0 is View.VISIBLE) while the drag lasts; it is hidden
			// again on release.
			indicatorBar.progressLabel.setVisibility(0);
		}
		indicatorBar.setSelected(false);
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// The final value is read from the SeekBar itself, because onProgressChanged stores only
		// changes made by the user.
		indicatorBar.progressValue = seekBar.getProgress();
		if (!silent) {
			indicatorBar.progressLabel.setText(String.valueOf(indicatorBar.progressValue) + "%");
			indicatorBar.progressLabel.setVisibility(View.GONE);
			indicatorBar.setProgressText(String.valueOf(indicatorBar.progressValue) + "%");
		}
		if (indicatorBar.listener != null) {
			indicatorBar.listener.onSeekProgress(0, indicatorBar.progressValue);
		}
        // When a reset is pending, the progress is committed and the global BrightSettings flag is
        // cleared, so the reset runs once.
        if (indicatorBar.needsReset) {
            BookScrollableIndicatorBar.commitProgress(indicatorBar);
            BrightSettings.setNeedsReset(false);
        }
	}
}
