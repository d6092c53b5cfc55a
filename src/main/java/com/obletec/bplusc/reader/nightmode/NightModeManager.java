/*
 * Darkens the whole screen by laying a translucent black view over the current activity's decor
 * view, and takes it off again. One shared instance keeps the mask it has added. Each enable first
 * removes that mask, so repeated calls never stack masks. apply picks enable or disable from the
 * saved night-mode setting, and release also drops the shared instance, so the next getInstance
 * makes a new one.
 */
package com.obletec.bplusc.reader.nightmode;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppConfig;

/**
 * 描述：夜间模式。开启时在当前界面上盖一层半透明的暗色遮罩，关闭时移除。
 */
public final class NightModeManager {
    /**
     * Alpha 150 of 255 makes the black mask about 59% opaque.
     */
    private static final int MASK_COLOR = Color.argb(150, 0, 0, 0);

    private static NightModeManager instance;

    private View maskView;

    private NightModeManager() {
    }

    public static synchronized NightModeManager getInstance() {
        if (instance == null) {
            instance = new NightModeManager();
        }
        return instance;
    }

    public void enableNightMode() {
        removeMask();
        Activity activity = CMActivity.getCurrentActivity();
        if (activity == null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        maskView = new View(activity);
        maskView.setBackgroundColor(MASK_COLOR);
        // Not clickable, so touches pass through the mask to the views beneath it.
        maskView.setClickable(false);
        maskView.setFocusable(false);
        decor.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void disableNightMode() {
        removeMask();
    }

    /**
     * 按保存的设置给当前界面加上或去掉遮罩
     */
    public void apply() {
        if (AppConfig.isNightMode()) {
            enableNightMode();
        }
        else {
            disableNightMode();
        }
    }

    public void release() {
        removeMask();
        instance = null;
    }

    /**
     * The mask is detached only while it still has a parent, but the reference is always dropped.
     */
    private void removeMask() {
        if (maskView != null && maskView.getParent() != null) {
            ((ViewGroup) maskView.getParent()).removeView(maskView);
        }
        maskView = null;
    }
}
