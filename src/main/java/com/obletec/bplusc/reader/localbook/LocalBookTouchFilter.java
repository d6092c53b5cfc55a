/*
 * Decides which views may take a touch. The page-flip widget takes it unless the bookmark view is
 * mid-pull, the bookmark view itself is always refused, and any other view is allowed.
 */
package com.obletec.bplusc.reader.localbook;

import android.view.View;

import com.neusoft.reader.ui.pageflip.PageTouchFilter;

final class LocalBookTouchFilter implements PageTouchFilter {
    final LocalBookReader reader;

    LocalBookTouchFilter(LocalBookReader r) {
        this.reader = r;
    }

    @Override
    public final boolean isTouchAllowed(View view) {
        if (view == this.reader.pageFlipWidget) {
            // page flipping is blocked while the bookmark view is being pulled
            if (this.reader.pullBookMarkView != null && this.reader.pullBookMarkView.isPulling())
                return false;

            return true;
        }
        if (view != this.reader.pullBookMarkView)
            return true;
        
        return false;
    }
}
