/*
 * Dismisses the bookmark layout, marks the reader as on its cover page and stops speech.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

final class ResumeClickListener implements View.OnClickListener {
	final BookReader reader;

	ResumeClickListener(BookReader reader) {
		this.reader = reader;
	}

	@Override
	public final void onClick(View view) {
		this.reader.isCoverPage = true;
		this.reader.bookMarkLayout.dismiss();
		reader.stopSpeaking2();
	}
}
