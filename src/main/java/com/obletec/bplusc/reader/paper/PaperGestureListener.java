/*
 * Maps taps and horizontal flings on the newspaper page to page turns or the menu of
 * MnPaperReader, which passes it every touch.
 */
package com.obletec.bplusc.reader.paper;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 版面上的手势: 点左三分之一翻到上一版, 点右三分之一翻到下一版, 点中间打开或关闭菜单; 横向滑动也翻版.
 */
final class PaperGestureListener extends GestureDetector.SimpleOnGestureListener {
    final MnPaperReader reader;

    PaperGestureListener(MnPaperReader reader) {
        this.reader = reader;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        int width = reader.pageContainer.getWidth();
        // Uses integer thirds of the container width: with a width of 900, x below 300 goes back,
        // x above 600 goes forward, and anything between toggles the menu.
        if (e.getX() < width / 3) {
            reader.turnPage(-1);
        }
        else if (e.getX() > width * 2 / 3) {
            reader.turnPage(1);
        }
        else if (reader.menuManager.menuPopup.isShowing()) {
            reader.menuManager.hideMenu();
        }
        else {
            reader.menuManager.showMenu();
        }
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (Math.abs(velocityX) > Math.abs(velocityY)) {
            // A mostly horizontal fling with negative velocity, which is a swipe to the left,
            // turns forward; mostly vertical flings are not consumed.
            reader.turnPage(velocityX < 0 ? 1 : -1);
            return true;
        }
        return false;
    }
}
