/*
 * Static holder for one shared floating view; getFloatingView returns the field as held, null when
 * no view is set.
 */
package com.obletec.bplusc.view;

import android.view.View;

/**
 * 描述：盖在其他界面上的悬浮视图。主界面被本应用的其他界面盖住时把它藏起来；没有悬浮视图时为null。
 */
public final class FloatingViewManager {
    private static View floatingView;

    private FloatingViewManager() {
    }

    public static View getFloatingView() {
        return floatingView;
    }
}
