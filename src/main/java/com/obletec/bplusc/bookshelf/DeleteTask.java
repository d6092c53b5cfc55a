/*
 * Removes the local data of one shelf item on a worker thread started by DeleteConfirmRunnable,
 * choosing the BookshelfManager call by item type. Type 3 items also cancel their own download
 * notification, delete either the chapter records or the single record, cancel unfinished
 * downloads and clear the bookmarks of preset books. Other types, 6 included, do nothing here. It
 * ends by messaging the helper's handler, or by dismissing directly when there is no handler, so
 * the loading dialog closes.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.database.BookMarkDbManager;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.reader.recentlyread.DownloadNotifier;
import com.obletec.bplusc.reader.recentlyread.NotificationType;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;

import java.util.List;

final class DeleteTask implements Runnable {
	final BookshelfDeleteHelper owner;
	private final BookshelfItem book;
	/**
	 * Used only for type 4, where it is passed to deleteDownloadBook; it holds the checkbox state
	 * at confirm time.
	 */
	private final boolean checked;

	DeleteTask(BookshelfDeleteHelper owner, BookshelfItem book, boolean checked) {
		this.owner = owner;
		this.book = book;
		this.checked = checked;
	}

	public final void run() {
		if (book.type == 1) {
			BookshelfManager.getInstance(owner.context).deleteShelfBookmark(book.record.contentId);
		} else if (book.type == 2) {
			BookshelfManager.getInstance(owner.context).deleteOnlineBook(book.record.contentId);	
		} else if (book.type == 4) {
			BookshelfManager.getInstance(owner.context).deleteDownloadBook(book.record, checked);
		} else if (book.type == 3) {
			if (DownloadNotifier.lastRecordId != null && DownloadNotifier.lastRecordId.equals(String.valueOf(book.record.id))) {
				DownloadNotifier.cancelNotification(
						owner.context,
						NotificationType.NOTIFICATION_DOWNLOAD.ordinal());
			}
			// 类型为2、5、6时逐个删除章节记录
			if (book.record.contentType.equals("2")
					|| book.record.contentType.equals("5")
					|| book.record.contentType.equals("6")) {
				// Chapter records are fetched with getChapterRecords. An empty list deletes
				// nothing, and on this path the book record itself is not passed to deleteRecord.
				BookRecord bookRecord = book.record;
				List chapterList = BookshelfManager.getInstance(owner.context).getChapterRecords(bookRecord);
				if(chapterList.size()>0){
					for (int i = 0; i < chapterList.size(); i++) {
						BookRecord chapterRecord = (BookRecord) chapterList.get(i);
						Logger.debug("devuser1","delete book , chaptername is " + chapterRecord.chapterName + "  contentName is " + chapterRecord.contentName
								+ "   status" + chapterRecord.status);
						// Only starting or waiting chapter downloads are cancelled, each before
						// its record is deleted.
						if (chapterRecord.status == DownloadStatus.DOWNLOAD_STARTING.ordinal()
								|| chapterRecord.status == DownloadStatus.DOWNLOAD_WAIT.ordinal()) {
							owner.deleteDownload(chapterRecord);
						}
						BookshelfManager.getInstance(owner.context).deleteRecord(chapterRecord);
					}
				}
			} else {
				BookshelfManager.getInstance(owner.context).deleteRecord(book.record);
				// Here the record is deleted before its download is cancelled, and paused or
				// failed downloads are cancelled too.
				if (book.record.status == DownloadStatus.DOWNLOAD_STARTING
						.ordinal()
						|| book.record.status == DownloadStatus.DOWNLOAD_WAIT
								.ordinal()
						|| book.record.status == DownloadStatus.DOWNLOAD_PAUSE
								.ordinal()
						|| book.record.status == DownloadStatus.DOWNLOAD_FAIL
								.ordinal()) {
					owner.deleteDownload(book.record);
				}
				if (book.record != null
						&& !StringUtils.isEmpty(book.record.filePath)
						&& book.record.url != null
						&& book.record.url.contains("isPreSetBook=1")) {
					BookMarkDbManager.getInstance().deleteByContentId(book.record.contentId);
				}
			}
		}

		if (owner.handler != null) {
			owner.handler.sendEmptyMessage(5);
		} else {
			owner.dismissProgress();
		}
	}
}
