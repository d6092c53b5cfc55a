/*
 * Handles chapter-load result messages for the reader. When arg1 is 0 and a pending chapterInfo2
 * with an id exists, it moves the reader to that chapter: it releases the neighbouring caches,
 * marks the source ONLINE, clears cached pages, promotes chapterInfo2 to nextChapterInfo and
 * starts fetching again. When arg1 is 7071 it shows an error dialog instead.
 */
package com.obletec.bplusc.reader.book;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.view.ErrorDialog;

final class ChapterLoadHandler extends Handler
{
	final BookReader reader;

	ChapterLoadHandler(BookReader reader)
	{
		this.reader = reader;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		// Once the reader has set chapterHandler to null, late messages are dropped here, before
		// the loading indicator is touched.
		if (this.reader.chapterHandler == null)
		{
			return;
		}

		super.handleMessage(msg);
		this.reader.hideLoading();
		if (msg.arg1 == 0)
		{
			if (this.reader.dataRequestChapterIds != null)
			{
				this.reader.dataRequestChapterIds.clear();
			}

			// Runs before toDisplayChapterId changes, so progress is saved while the reader still
			// holds the old chapter state.
			this.reader.saveReadProgress();
			if (this.reader.chapterInfo2 != null && this.reader.chapterInfo2.getChapterId() != null)
			{
				// The next fascicle is shown from its start.
				this.reader.toDisplayChapterId = this.reader.chapterInfo2.getChapterId();
				BookReader.refreshChapterDisplay(this.reader);
				this.reader.bookVersion = this.reader.chapterInfo2.getBookVersion();
				if (this.reader.prevChapterCache != null)
				{
					// Each neighbouring cache is released first, and then the reader's matching
					// static helper runs.
					this.reader.prevChapterCache.release();
					BookReader.releaseChapterCache(this.reader);
				}
				if (this.reader.nextChapterCache != null)
				{
					this.reader.nextChapterCache.release();
					BookReader.releaseSecondaryCache(this.reader);
				}
				this.reader.bookSource = BookSourceType.ONLINE;

				this.reader.cachedPages.clear();
				this.reader.updateChapterListInfo();
				// chapterInfo2 is cleared after it is promoted, so a repeated arg1 0 message only
				// saves progress until a new chapterInfo2 is set.
				this.reader.nextChapterInfo = this.reader.chapterInfo2;
				this.reader.chapterInfo2 = null;
				this.reader.startDataFetching();
			}
		}
		else if (msg.arg1 == 7071)
		{
			// Prevents repeated 7071 messages from stacking dialogs.
			if (!ErrorDialog.isShowing(this.reader)) {
				new ErrorDialog(this.reader).show("7071", new ChapterErrorListener(this));
			}
		}
	}
}
