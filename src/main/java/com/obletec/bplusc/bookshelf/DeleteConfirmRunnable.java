/*
 * Confirm action of the single delete dialog. It shows the loading dialog and does the
 * type-specific work on the current thread: bookmark removal, BookShelfSyncer deletion or shelf
 * book removal. It then starts a DeleteTask thread for the local records, which dismisses the
 * loading dialog when done.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.Toast;

import com.obletec.bplusc.bookshelf.util.ShelfBookUtil;
import com.obletec.bplusc.database.BookMarkDbManager;
import com.obletec.bplusc.presenter.BookmarkPresenter;
import com.obletec.bplusc.util.StringUtils;
import com.mirotra.client.R;

final class DeleteConfirmRunnable implements Runnable {
	final BookshelfDeleteHelper owner;
	private final BookshelfItem book;
	private final CheckBox checkBox;
	DeleteConfirmRunnable(BookshelfDeleteHelper owner, BookshelfItem book,CheckBox checkBox) {
		this.owner = owner;
		this.book = book;
		this.checkBox = checkBox;
	}

	public final void run() {
		if (book == null) {
			return;
		}
		owner.showProgress();
		// 处理书签的情况
		if (book.type == 1) {
			// A bookmark without a content id is removed from the local database; otherwise a
			// BookmarkPresenter request deletes it by id. The toast appears for every type 1 item,
			// even one with no bookmark id.
			if (!StringUtils.isEmpty(book.record.bookmarkId)) {
				if (StringUtils.isEmpty(book.record.contentId)) {
					BookMarkDbManager.getInstance()
							.deleteBookmark(book.record.bookmarkId);
				} else {
					BookmarkPresenter presenter = new BookmarkPresenter(null);
					
					Bundle param = new Bundle();
					param.putString("bookmarkId", book.record.bookmarkId);
						presenter.sendRequest(param);
				}
			}
			Toast.makeText(
					owner.context,
					owner.context.getString(R.string.abstract_delete_local_shelfbookmark_success),
					Toast.LENGTH_SHORT).show();
		} else if ( book.type == 2
				|| book.type == 3) {
			BookShelfSyncer syncer = new BookShelfSyncer(owner.context);
			syncer.deleteBook(book.record.contentId);
			// Only type 3 preset books, marked by isPreSetBook=1 in the url and having a file
			// path, also lose their local bookmarks here.
			if (book.type == 3 
					&& book.record != null
					&& !StringUtils.isEmpty(book.record.filePath)
					&& book.record.url != null
					&& book.record.url.contains("isPreSetBook=1")) {
				BookMarkDbManager.getInstance().deleteByContentId(book.record.contentId);
			}
		} else if(book.type == 6) {
		    ShelfBookUtil.deleteShelfBook(owner.context,book.record.contentId);
		}
		// The checkbox is read now, at confirm time; DeleteTask uses it only for type 4.
		DeleteTask t = new DeleteTask(owner, book,checkBox.isChecked());
		new Thread(t).start();
	}
}
