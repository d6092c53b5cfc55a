package com.obletec.bplusc.reader.book;

import android.view.MotionEvent;
import android.view.View;

/**
 * "More settings" dims while pressed; the touch goes on to its click listener.
 */
final class MoreLayoutTouchListener implements View.OnTouchListener {
    final ReaderDisplaySettingView view;

    MoreLayoutTouchListener(ReaderDisplaySettingView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.setAlpha(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE ? 0.6F : 1.0F);
        return false;
    }
}
