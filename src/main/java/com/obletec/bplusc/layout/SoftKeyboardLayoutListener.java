/*
 * Forwards each global layout pass of the view tree to GlobalLayoutWatcher, with the decor view
 * and listener fixed at construction. The watcher keeps the last state, so repeated layouts report
 * only changes.
 */
package com.obletec.bplusc.layout;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 窗口每次布局后检查软键盘
 */
final class SoftKeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final GlobalLayoutWatcher watcher;

    private final View decorView;

    private final SoftKeyBoardListener listener;

    SoftKeyboardLayoutListener(GlobalLayoutWatcher watcher, View decorView, SoftKeyBoardListener listener) {
        this.watcher = watcher;
        this.decorView = decorView;
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        watcher.onLayout(decorView, listener);
    }
}
