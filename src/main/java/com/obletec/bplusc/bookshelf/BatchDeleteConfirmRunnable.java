/*
 * Confirm action of the batch delete dialog: when run, it reads the checkbox state at that moment
 * and hands it with the book list to BookshelfDeleteHelper.deleteBooks.
 */
package com.obletec.bplusc.bookshelf;

import android.widget.CheckBox;

import java.util.List;

final class BatchDeleteConfirmRunnable implements Runnable {
	final BookshelfDeleteHelper owner;
	private final List books;
	private final CheckBox checkBox;

	BatchDeleteConfirmRunnable(BookshelfDeleteHelper owner, List books,CheckBox checkBox) {
		this.owner = owner;
		this.books = books;
		this.checkBox = checkBox;
	}

	public final void run() {
		owner.deleteBooks(books,checkBox.isChecked());
	}
}
