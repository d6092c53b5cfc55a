/*
 * Clears the cover-page flag and dismisses the bookmark layout, then turns to the next page or
 * resumes paused speech, as chosen at construction.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
	private final boolean isForward;
	final BookReader reader;

	ConfirmClickListener(BookReader reader, boolean z) {
		this.reader = reader;
		this.isForward = z;
	}

	@Override
	public final void onClick(View view) {
		this.reader.isCoverPage = false;
		this.reader.bookMarkLayout.dismiss();
		if (this.isForward) {
			reader.turnToNextPage();
		} else {
			reader.resumeSpeakingIfPaused();
		}
	}
}
