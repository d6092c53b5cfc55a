/*
 * On every global layout pass of the observed view tree, logs under the reader's tag and refreshes
 * the reader's toolbar.
 */
package com.obletec.bplusc.reader.mag;

import android.view.ViewTreeObserver;

import com.obletec.bplusc.util.Logger;

final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final MagazineReader reader;

    LayoutListener(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public final void onGlobalLayout() {
        Logger.debug(MagazineReader.TAG, "onGlobalLayout");
        reader.toolbar.refresh();
    }
};
