/*
 * Turns reading-toolbar events into actions on the shared BookReader. Seek-bar moves jump to a
 * percentage, and toolbar buttons step chapters, restore the position held before a seek, or
 * adjust settings. onItemSelected stores its button in pendingButton before acting. The
 * non-auto-turn seek path caches the current page entry so that RESETBUTTON can later seek back to
 * where reading was.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.reader.page.CoverPage;

final class BookActionHandler implements ReadingSettingsListener {

    final BookReader bookReader;

    BookActionHandler(BookReader bookReader) {
        this.bookReader = bookReader;
    }

	@Override
	public final void onPositionChanged(final int progress) {
		if (!bookReader.autoTurnEnabled) {
			// On a cover page no seek is applied: only the progress view is redrawn, and the
			// method returns before the toolbar refresh.
			if (bookReader.currentPage != null && bookReader.currentPage instanceof CoverPage) {
				bookReader.progressView.update(bookReader.currentPage, true, false);
				return;
			} else {
				// The entry is cached only when the seek bar is not already the current action, so
				// repeated drags keep the position from before the first drag.
				if (ToolbarButton.SEEKBAR != bookReader.currentAction && bookReader.currentPage != null) { 
					bookReader.cachedPageEntry = bookReader.currentPage.getPageEntry();
				}
				bookReader.pendingButton = ToolbarButton.SEEKBAR;
				BookReader.seekToPercent(bookReader, progress);
			}
		} else {
		    // With auto-turn on, the seek runs without caching the entry or marking the seek bar
		    // as pending.
		    BookReader.seekToPercent(bookReader, progress);
		}

		if (bookReader.toolsBar != null) {
			bookReader.toolsBar.refreshProgress();
		}
	}

	@Override
	public final void onItemSelected(ToolbarButton button) {
		bookReader.pendingButton = button;
		switch (button) {
		case PREBUTTON:
			bookReader.startTrackOnEvent("book_pro_preChapter", "");
			bookReader.saveReadProgress();
			BookReader.releaseChapterCache(bookReader);
			bookReader.stopSpeaking2();
			bookReader.showPreviousChapter();
			if (bookReader.toolsBar != null) {
				bookReader.toolsBar.refreshProgress();
			}
			break;
		case NEXTBUTTON:
			bookReader.startTrackOnEvent("book_pro_nexChapter", "");
			// From a cover page, next turns a single page instead of jumping a whole chapter.
			if (bookReader.currentPage != null && bookReader.currentPage instanceof CoverPage) {
				bookReader.turnToNextPage();
			} else {
				bookReader.showNextChapter();
			}

			if (bookReader.toolsBar != null) {
				bookReader.toolsBar.refreshProgress();
			}
			break;
		case RESETBUTTON:
			bookReader.startTrackOnEvent("book_pro_reset", "");
			// Reset acts only after a seek, seeking to the start offset of the cached entry; it
			// needs cachedPageEntry to have been set by an earlier seek.
			if (ToolbarButton.SEEKBAR == bookReader.currentAction) {
				BookReader.seekToDragOffset(bookReader, bookReader.cachedPageEntry.getStart());
			}
			break;
		case INCREASEBUTTON:
		case DECREASEBUTTON:
			BookReader.handleToolbarClick(bookReader, button);
			break;
		default:
			break;
		}
	}
}
