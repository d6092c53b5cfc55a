/*
 * Deletes a list of shelf items in the background; BookshelfDeleteHelper.deleteBooks runs it on a
 * new thread. Each item is removed through BookshelfManager according to its type. Type 3 items
 * also cancel a matching download notification, drop chapter records or pending downloads, and
 * clear the bookmarks of preset books. After the loop it posts message 5 to the helper's handler,
 * so the loading dialog is dismissed and the folder view refreshed.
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

final class BatchDeleteTask implements Runnable {
	final BookshelfDeleteHelper owner;
	private final List books;
	/**
	 * Passed on to deleteDownloadBook for type 4 items only; it holds the checkbox state read when
	 * the dialog was confirmed.
	 */
	private final boolean checked;

	BatchDeleteTask(BookshelfDeleteHelper owner, List books, boolean checked) {
		this.owner = owner;
		this.books = books;
		this.checked = checked;
	}

	public final void run() {
		int size = books.size();
		for (int i = 0; i < size; i++) {
			BookshelfItem book = (BookshelfItem) books.get(i);
			if (book.type == 1) {
				BookshelfManager.getInstance(owner.context).deleteShelfBookmark(book.record.contentId);
			} else if (book.type == 2) {
				BookshelfManager.getInstance(owner.context).deleteOnlineBook(book.record.contentId);
			} else if (book.type == 4) {
				BookshelfManager.getInstance(owner.context).deleteDownloadBook(book.record, checked);
			} else if (book.type == 3) {
				// The download notification is cancelled only when it belongs to this record,
				// found by comparing the last notified id with the record id as text.
				if (DownloadNotifier.lastRecordId != null && DownloadNotifier.lastRecordId.equals(String.valueOf(book.record.id))) {
					DownloadNotifier.cancelNotification(
							owner.context,
							NotificationType.NOTIFICATION_DOWNLOAD.ordinal());
				}
				// 类型为2、5、6时逐个删除章节记录
				if (book.record.contentType.equals("2")|| book.record.contentType.equals("5")
						|| book.record.contentType.equals("6")) {
					BookRecord bookRecord = book.record;
					List chapterList = BookshelfManager.getInstance(owner.context).getChapterRecords(bookRecord);
					if(chapterList.size()>0){
						for (int j = 0; j < chapterList.size(); j++) {
							BookRecord chapterRecord = (BookRecord) chapterList.get(j);
							Logger.debug("devuser1","delete book , chaptername is " + chapterRecord.chapterName + "  contentName is " + chapterRecord.contentName
									+ "   status" + chapterRecord.status);
							// For chapters, only downloads that are still starting or waiting are
							// cancelled, each before its record is deleted.
							if (chapterRecord.status == DownloadStatus.DOWNLOAD_STARTING.ordinal()
									|| chapterRecord.status == DownloadStatus.DOWNLOAD_WAIT.ordinal()) {
								owner.deleteDownload(chapterRecord);
							}
							BookshelfManager.getInstance(owner.context).deleteRecord(chapterRecord);
						}
					}
				} else {
					BookshelfManager.getInstance(owner.context).deleteRecord(book.record);
					// A single record is deleted first. Its download is also cancelled when
					// starting, waiting, paused or failed, a wider set than for chapters.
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
					// Preset books, marked by isPreSetBook=1 in the url and having a file path,
					// also lose their bookmarks by content id.
					if (book.record != null
							&& !StringUtils.isEmpty(book.record.filePath)
							&& book.record.url != null
							&& book.record.url.contains("isPreSetBook=1")) {
						BookMarkDbManager.getInstance().deleteByContentId(book.record.contentId);
					}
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
