/*
 * Hands a loaded bookmark list to the reader and refreshes its top bar.
 */
package com.obletec.bplusc.reader.book;

import java.util.List;

import com.obletec.bplusc.reader.BookListListener;

final class BookListReceiver implements BookListListener {
	final BookReader reader;

	BookListReceiver(BookReader reader) {
		this.reader = reader;
	}

	@Override
	public final void onListLoaded(List bookmarkList) {
		// A list that arrives while a bookmark operation is busy is dropped rather than stored.
		if (!reader.isBookmarkBusy) {
			reader.bookNoteList = bookmarkList;
			reader.updateTopBar();
		}
	}
}
