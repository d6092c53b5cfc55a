/*
 * A reader container that switches between a day look and a night look by swapping its own
 * background and an inner image.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 阅读器容器.
 */
public final class ReaderThemeLayout extends RelativeLayout {
	private Context context;
	public int[] backgroundIds;
	public int[] imageIds;
	private boolean nightMode;
	private ImageView imageView;


	/**
	 * Each call flips the mode, so the first call turns night on; index 1 of both id arrays is
	 * night and index 0 is day, so each array needs at least two entries.
	 */
	public final void switchTheme() {
		nightMode = !nightMode;
		if (nightMode) {
			setBackgroundDrawable(this.context.getResources().getDrawable(
					backgroundIds[1]));
			imageView.setImageDrawable(this.context.getResources().getDrawable(
					imageIds[1]));
		} else {
			setBackgroundDrawable(this.context.getResources().getDrawable(
					backgroundIds[0]));
			imageView.setImageDrawable(this.context.getResources().getDrawable(
					imageIds[0]));
		}
	}

	protected ReaderThemeLayout() {
		super(null);
	}

}
