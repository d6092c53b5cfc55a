/*
 * Decides whether a touch reaches the page-flip widget or the bookmark pull view, so that the two
 * gestures do not overlap.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;
import com.neusoft.reader.ui.pageflip.FlipTouchFilter;

final class BookFlipFilter implements FlipTouchFilter {

    final BookReader bookReader;

    BookFlipFilter(BookReader bookReader) {
        this.bookReader = bookReader;
    }

	@Override
	public final boolean acceptsTouch(final View view) {
		boolean accept = true;
		// The flip widget is refused while a bookmark is being pulled or while flipEnabled is set.
		if (view == bookReader.pageFlipWidget) {
			if ((bookReader.bookmarkView != null && bookReader.bookmarkView
					.isPulling()) || bookReader.flipEnabled) {
				accept = false;
			}
		} else if (view == bookReader.bookmarkView
				&& ((bookReader.toolsBar != null && bookReader.toolsBar
						.getVisibility() == View.VISIBLE)
						|| (bookReader.pageFlipWidget != null && !bookReader.pageFlipWidget
								.isFlipFinished()) || bookReader.flipEnabled)) {
			// The bookmark view is refused while the toolbar is visible, while a flip has not
			// finished, or while flipEnabled is set; touches on any other view are accepted.
			accept = false;
		}
		return accept;
	}
}
