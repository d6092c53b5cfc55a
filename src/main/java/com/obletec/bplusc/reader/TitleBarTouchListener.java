/*
 * Move events leave the alpha unchanged, so a button stays dimmed while the finger slides on it.
 * Every other action that is not a down, not only up and cancel, restores full opacity.
 */
package com.obletec.bplusc.reader;

import android.view.MotionEvent;
import android.view.View;

/**
 * 描述：标题栏按钮按下时半透明，抬起或取消时复原；不消费事件，点击照常发生
 */
final class TitleBarTouchListener implements View.OnTouchListener {
    final TitleBar bar;

    TitleBarTouchListener(TitleBar bar) {
        this.bar = bar;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setAlpha(0.5f);
        }
        else if (event.getAction() != MotionEvent.ACTION_MOVE) {
            v.setAlpha(1f);
        }
        return false;
    }
}
