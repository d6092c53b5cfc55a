package com.obletec.bplusc.reader.localbook;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A tap in the middle of the page shows the hidden tool bar; the corners turn pages in the flip
 * widget.
 */
final class ReaderGestureListener extends GestureDetector.SimpleOnGestureListener {

	final LocalBookReader reader;

	ReaderGestureListener(LocalBookReader reader) {
		this.reader = reader;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (reader.centerRect != null && reader.toolsBar != null && reader.toolsBar.isHidden()
				&& reader.centerRect.contains((int) e.getX(), (int) e.getY())) {
			reader.toolsBar.show();
			return true;
		}
		return false;
	}
}
