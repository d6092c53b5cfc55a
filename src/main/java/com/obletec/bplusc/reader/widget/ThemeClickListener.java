/*
 * On a theme click, checks only that theme through selectThemeButton, then reports it to the bar's
 * listener.
 */
package com.obletec.bplusc.reader.widget;

import android.view.View;

import com.obletec.bplusc.reader.ToolbarButton;

/**
 * 设置面板的主题按钮: 只勾选所点的主题, 主题交给面板的listener.
 */
final class ThemeClickListener implements View.OnClickListener {
    final AbsScrollableIndicatorBar bar;

    ThemeClickListener(AbsScrollableIndicatorBar bar) {
        this.bar = bar;
    }

    @Override
    public final void onClick(View v) {
        ToolbarButton theme = (ToolbarButton) v.getTag();
        // The selection happens even without a listener, so the buttons reflect the click either
        // way.
        AbsScrollableIndicatorBar.selectThemeButton(bar, theme);
        if (bar.listener != null) {
            bar.listener.onBottomBarAction(theme);
        }
    }
}
