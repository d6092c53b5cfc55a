package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.page.PageContent;
import com.neusoft.reader.ui.pageflip.PagePosition;
import com.neusoft.reader.ui.pageflip.i;

/**
 * Before the flip widget turns, the page turned to is drawn into its slot of the page cache. A page
 * that has to be fetched first is not turned to: it is drawn in place once it arrives.
 */
final class ReaderPageFlipListener implements i {
    final BookReader reader;

    ReaderPageFlipListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public final boolean preparePage(boolean next) {
        PageContent before = reader.currentPage;
        reader.pagePosition = next ? PagePosition.NEXT_PAGE : PagePosition.PRE_PAGE;
        if (next) {
            reader.turnToNextPage();
        } else {
            reader.turnToPreviousPage();
        }
        reader.pagePosition = PagePosition.CUR_PAGE;
        return reader.currentPage != before;
    }

    @Override
    public final void onPageTurned(boolean next) {
        // The speech highlight starts again on the page now shown.
        reader.isPageReady = true;
    }
}
