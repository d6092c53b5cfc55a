/*
 * On each layout pass, compares the window's visible frame with the root view height and reports
 * only changes of keyboard state to the given listener.
 */
package com.obletec.bplusc.layout;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * 由窗口可见区域的变化判断软键盘是否显示：可见区域比窗口矮出100dp以上即为显示，变化时通知
 */
final class GlobalLayoutWatcher {
    private final Activity activity;

    private boolean keyboardVisible;

    GlobalLayoutWatcher(Activity activity) {
        this.activity = activity;
    }

    void onLayout(View decorView, SoftKeyBoardListener listener) {
        Rect visible = new Rect();
        decorView.getWindowVisibleDisplayFrame(visible);
        int hidden = decorView.getRootView().getHeight() - visible.height();
        // The threshold scales with density: at density 3, more than 300 px must be covered. For
        // example, root 2400 and visible 1500 leave 900, so the keyboard counts as shown.
        boolean shown = hidden > 100 * activity.getResources().getDisplayMetrics().density;
        if (shown != keyboardVisible) {
            keyboardVisible = shown;
            listener.onSoftKeyBoardVisible(shown);
        }
    }
}
