/*
 * Forwards a button click to the bar's listener, using the clicked view's tag as the action; the
 * tag must be a ToolbarButton. Nothing happens if there is no listener.
 */
package com.obletec.bplusc.reader.widget;

import android.view.View;

import com.obletec.bplusc.reader.ToolbarButton;

/**
 * 面板上的章节和字号按钮: 按钮的标签交给面板的listener.
 */
final class BarClickListener implements View.OnClickListener {
    final AbsScrollableIndicatorBar bar;

    BarClickListener(AbsScrollableIndicatorBar bar) {
        this.bar = bar;
    }

    @Override
    public final void onClick(View v) {
        if (bar.listener != null) {
            bar.listener.onBottomBarAction((ToolbarButton) v.getTag());
        }
    }
}
