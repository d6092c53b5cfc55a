package com.obletec.bplusc.reader.book;

import android.view.ViewTreeObserver;

/**
 * Once the page view is laid out the page size is known: the touch areas, the page composer and the
 * page animation are set up and the book starts loading. Runs once.
 */
final class PageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final BookReader reader;

    PageLayoutListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public final void onGlobalLayout() {
        reader.pageFlipWidget.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        reader.screenWidth = reader.displayMetrics.widthPixels;
        reader.screenHeight = reader.displayMetrics.heightPixels;
        reader.initPageRects();
        BookReader.resetPageController(reader);
        reader.setPageAnimation(reader.flipAnimType);
        reader.judgeOnline();
    }
}
