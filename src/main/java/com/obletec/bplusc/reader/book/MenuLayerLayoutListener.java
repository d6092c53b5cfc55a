package com.obletec.bplusc.reader.book;

import android.view.ViewTreeObserver;

/**
 * Each layout of the reader's root view checks whether the screen size changed (rotation) and lays
 * the pages out again if so.
 */
final class MenuLayerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final BookReader reader;

    MenuLayerLayoutListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public final void onGlobalLayout() {
        BookReader.checkScreenSizeChanged(reader);
    }
}
