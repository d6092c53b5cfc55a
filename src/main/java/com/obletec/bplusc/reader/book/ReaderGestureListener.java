package com.obletec.bplusc.reader.book;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A tap in the middle of the page shows or hides the tool bar; a long press goes to the page (text
 * selection, notes). The corners turn pages in the flip widget.
 */
final class ReaderGestureListener extends GestureDetector.SimpleOnGestureListener {
    final BookReader reader;

    ReaderGestureListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        if (reader.contentRect != null && reader.toolsBar != null
                && reader.contentRect.contains((int) e.getX(), (int) e.getY())) {
            reader.toolsBar.show();
            return true;
        }
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        reader.handleLongPress(e);
    }
}
