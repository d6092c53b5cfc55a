/*
 * Lays out one equal-width TextView per menu entry, built from parallel arrays of icons, titles
 * and action codes. A single click listener is shared by every item, which tells items apart by
 * their string tags; the selected index drives each item's selected state, and shown follows the
 * window attach and detach callbacks.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirotra.client.R;

/**
 * 描述：菜单键弹出的底部菜单面板，由调用方加到WindowManager上。每项显示图标和标题，
 * tag为该项的事件编号（字符串），点击交给setOnMenuClickListener给出的监听者。
 */
public class CenterMenuPanel extends LinearLayout {
    /** 是否已显示在窗口上 */
    public boolean shown;

    private WindowManager windowManager;

    /**
     * -1 marks no selection, so refreshItems then selects no item.
     */
    private int selectedIndex = -1;

    /**
     * titleIds sets the item count; iconIds and actionCodes must be at least as long, or indexing
     * them throws.
     */
    public CenterMenuPanel(Context context, Integer[] iconIds, Integer[] titleIds, Integer[] actionCodes) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.color.center_menu_background);
        int padding = getResources().getDimensionPixelSize(R.dimen.center_menu_padding);
        setPadding(0, padding, 0, padding);
        for (int i = 0; i < titleIds.length; i++) {
            TextView item = new TextView(context);
            item.setGravity(Gravity.CENTER);
            item.setTextColor(getResources().getColorStateList(R.color.center_menu_text));
            // The Integer unboxes to int, so setText takes it as a string resource id.
            item.setText(titleIds[i]);
            item.setCompoundDrawablesWithIntrinsicBounds(0, iconIds[i], 0, 0);
            // Example: action code 12 becomes tag "12", which listeners read back from the clicked
            // view.
            item.setTag(String.valueOf(actionCodes[i]));
            // Zero width with weight 1 gives each item an equal share, a quarter each when there
            // are four items.
            addView(item, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public static int getScreenWidth(Context context) {
        return DisplayUtil.getScreenWidth(context);
    }

    /** 面板所在的WindowManager，dismiss时从中移除 */
    public void setWindowManager(WindowManager windowManager) {
        this.windowManager = windowManager;
    }

    /**
     * Only stores the manager; the caller still adds the view to it.
     */
    public void attachTo(WindowManager windowManager) {
        setWindowManager(windowManager);
    }

    public void setOnMenuClickListener(View.OnClickListener listener) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(listener);
        }
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        setOnMenuClickListener(listener);
    }

    public void setItemClickListener(View.OnClickListener listener) {
        setOnMenuClickListener(listener);
    }

    /** 把第index项显示为选中 */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        refreshItems();
    }

    public void setItemState(int index) {
        setSelectedIndex(index);
    }

    public void refreshItems() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == selectedIndex);
        }
    }

    public void dismiss() {
        // getParent is non-null only while the panel is in a window, so a repeated dismiss does
        // nothing.
        if (windowManager != null && getParent() != null) {
            windowManager.removeView(this);
        }
    }

    public void release() {
        dismiss();
        setOnMenuClickListener(null);
        windowManager = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        shown = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        shown = false;
        super.onDetachedFromWindow();
    }
}
