package com.obletec.bplusc.reader.book;

import android.view.MotionEvent;
import android.view.View;

/**
 * The back button and its row dim while pressed; the touch goes on to the click listener.
 */
final class ButtonTouchListener implements View.OnTouchListener {
    final ReaderSettingMoreActivity activity;

    ButtonTouchListener(ReaderSettingMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.setAlpha(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE ? 0.6F : 1.0F);
        return false;
    }
}
