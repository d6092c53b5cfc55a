/*
 * Reads the screen width in pixels from the context's current display metrics.
 */
package com.obletec.bplusc.view;

import android.content.Context;

/**
 * 描述：屏幕尺寸
 */
public final class DisplayUtil {
    private DisplayUtil() {
    }

    /** 屏幕宽度（像素） */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
