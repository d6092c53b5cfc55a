package com.obletec.bplusc.reader.localbook;

import com.mirotra.client.R;
import com.neusoft.reader.ui.pageflip.PageFlipCallback;
import com.neusoft.reader.ui.pageflip.PageIndex;

/**
 * 翻页回调：before the widget turns to the next or previous page, that page is drawn into its
 * PageCache slot. Past the book's last or first page nothing turns.
 */
final class LocalPageFlipCallback implements PageFlipCallback {

	final LocalBookReader reader;

	LocalPageFlipCallback(LocalBookReader reader) {
		this.reader = reader;
	}

	@Override
	public boolean preparePage(boolean next) {
		PageIndex target = next ? PageIndex.NEXT_PAGE : PageIndex.PRE_PAGE;
		if (reader.bookLoader == null || !reader.bookLoader.hasPage(next)) {
			if (next && reader.bookLoader != null) {
				reader.showToast(reader.getString(R.string.bookreader_reach_end));
			}
			return false;
		}
		reader.flipTarget = target;
		if (next) {
			reader.showNextPage();
		} else {
			reader.showPreviousPage();
		}
		reader.flipTarget = PageIndex.CUR_PAGE;
		return true;
	}

	@Override
	public void onFlipStart(boolean next) {
	}

	@Override
	public void onPageTurned(boolean next) {
	}
}
