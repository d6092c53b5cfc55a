/*
 * Sets or clears the window's fullscreen flag on the activity that CMActivity reports as current,
 * through one shared instance; with no current activity, both calls do nothing.
 */
package com.obletec.bplusc.reader.display;

import android.app.Activity;
import android.view.WindowManager;

import com.obletec.bplusc.app.CMActivity;

/**
 * 描述：全屏模式：打开时当前界面隐藏状态栏，关闭时恢复
 */
public final class ScreenModeController {
    private static final ScreenModeController instance = new ScreenModeController();

    private ScreenModeController() {
    }

    public static ScreenModeController getInstance() {
        return instance;
    }

    public void enable() {
        Activity activity = CMActivity.getCurrentActivity();
        if (activity != null) {
            // The flag belongs to this activity's window only.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void disable() {
        Activity activity = CMActivity.getCurrentActivity();
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
