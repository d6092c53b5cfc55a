/*
 * Clears the folder name of each given item and saves it through BookshelfManager on a worker
 * thread, then messages the helper's handler so the loading dialog closes.
 */
package com.obletec.bplusc.bookshelf;

import java.util.Iterator;
import java.util.List;

final class ResetBooksTask implements Runnable {
	final BookshelfDeleteHelper owner;
	private final List books;

	ResetBooksTask(BookshelfDeleteHelper owner, List books) {
		this.owner = owner;
		this.books = books;
	}

	public final void run() {
		Iterator iter = books.iterator();
		while (iter.hasNext()) {
			BookshelfItem book = (BookshelfItem) iter.next();
			book.record.folderName = "";
			BookshelfManager.getInstance(owner.context).updateItem(book);
		}

		if (owner.handler != null) {
			owner.handler.sendEmptyMessage(5);
		} else {
			owner.dismissProgress();
		}
	}
}
