/*
 * Replaces a SeekBar's progress drawable while keeping the old drawable's bounds.
 */
package com.obletec.bplusc.view;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.SeekBar;

/**
 * 描述：进度条的外观
 */
public final class SeekbarPlus {
    private SeekbarPlus() {
    }

    /**
     * 换进度条的图片；新图片沿用旧图片的位置，不必等下一次布局
     */
    public static void setStyle(SeekBar seekBar, int drawableId) {
        // Bounds are copied before the swap because the old drawable is replaced below; with no
        // old drawable, the new one waits for layout.
        Rect bounds = seekBar.getProgressDrawable() != null ? seekBar.getProgressDrawable().copyBounds() : null;
        Drawable drawable = seekBar.getResources().getDrawable(drawableId);
        seekBar.setProgressDrawable(drawable);
        if (bounds != null) {
            drawable.setBounds(bounds);
        }
    }
}
