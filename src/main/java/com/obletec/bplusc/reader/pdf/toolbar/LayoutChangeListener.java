package com.obletec.bplusc.reader.pdf.toolbar;

import android.view.ViewTreeObserver;

/**
 * On the panel's first layout the title is lowered by half the seek bar's height
 * (setTitleTopMargin applies half); the listener then removes itself.
 */
final class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PDFReaderProgressView view;

    LayoutChangeListener(PDFReaderProgressView view) {
        this.view = view;
    }

    @Override
    public final void onGlobalLayout() {
        view.seekBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        view.setTitleTopMargin(view.seekBar.getHeight());
    }
}
