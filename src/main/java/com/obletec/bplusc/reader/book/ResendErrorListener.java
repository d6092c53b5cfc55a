/*
 * Reacts to the outcome of a retried login for chapter loading. Success reloads data, while
 * failure can report a network error and close the reader.
 */
package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.obletec.bplusc.login.ResendCallback;
import com.mirotra.client.R;

final class ResendErrorListener implements ResendCallback {
	final BookReader reader;
	private final String requestKey;

	ResendErrorListener(BookReader reader, String str) {
		this.reader = reader;
		this.requestKey = str;
	}

	@Override
	public final void resendRequest(boolean flag) {
		if (flag) {
			// With a book version but no chapter yet, fascicle data is fetched; otherwise the
			// chapter waiting to be shown is fetched again at the saved page and offset.
			if (reader.bookVersion != null
					&& reader.chapterInfo2 == null) {
				reader.fetchFascicleDataOnline();
			} else if (reader.toDisplayChapterId != null) {
				BookReader.fetchChapterWithRemaining(reader,
						reader.toDisplayChapterId,
						reader.pageIndex, reader.offsetIndex);
			}
		} else if (reader.loadState == ReaderLoadState.EWaitingData
				&& requestKey != null
				&& requestKey
						.equalsIgnoreCase(reader.toDisplayChapterId)) {
			// Reached only while data is awaited and requestKey matches the displayed chapter id,
			// ignoring case.
			reader.hideLoading();
			Toast.makeText(reader,
					reader.getString(R.string.network_error_hint),
					Toast.LENGTH_SHORT).show();
			// The reader closes only when no chapter info was ever loaded.
			if (reader.chapterInfo2 == null) {
				reader.finish();
			}
		}
	}
}
