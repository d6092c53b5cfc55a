/*
 * Keeps at most one PopupContainer window per helper, placed below the status bar. show dismisses
 * any window it already holds before creating a new one, and dismiss clears the field, so
 * isShowing reports on the latest window only.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 在状态栏下方显示全屏弹窗
 */
public final class StatusBarPopupHelper {
    private PopupWindow popupWindow = null;
    
    public final void show(Context context, View parent) {
    	if(popupWindow != null) {
    		popupWindow.dismiss();
    		popupWindow = null;
    	}
        popupWindow = new PopupContainer(context);
        popupWindow.setWidth(-1);
        popupWindow.setHeight(-1);
        popupWindow.setClippingEnabled(false);
        // The height comes from the platform's "status_bar_height" dimen resource. getIdentifier
        // returns 0 when that resource is absent, which the check below guards against.
        int resourceId = context.getResources().getIdentifier("status_bar_height",
            "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        if (statusBarHeight == 0) {// 如果取不到状态栏高度,则使用默认值
            statusBarHeight = 50;
        }
        // Using the status bar height as the y offset makes the window's top start just under the
        // status bar.
        popupWindow.showAtLocation(parent, 0, 0, statusBarHeight);
    }

    public final void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * 窗口是否显示
     */
    public final boolean isShowing(){
        return (popupWindow != null && popupWindow.isShowing());
    }
}
