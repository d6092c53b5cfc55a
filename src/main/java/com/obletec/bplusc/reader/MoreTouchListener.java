/*
 * Dims a pressed button to half opacity and restores full opacity on the next event that is not a
 * move.
 */
package com.obletec.bplusc.reader;

import android.view.MotionEvent;
import android.view.View;

/**
 * 描述：“更多”浮窗按钮按下时半透明，抬起或取消时复原；不消费事件，点击照常发生
 */
final class MoreTouchListener implements View.OnTouchListener {
    final MoreView view;

    MoreTouchListener(MoreView view) {
        this.view = view;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setAlpha(0.5f);
        }
        else if (event.getAction() != MotionEvent.ACTION_MOVE) {
            // Every action other than down and move restores full opacity, including up, cancel
            // and outside.
            v.setAlpha(1f);
        }
        return false;
    }
}
