/*
 * Reports a title bar click as onToolbarClick with checked false; the click is skipped when no
 * listener is set or the tag is not a ToolbarButton.
 */
package com.obletec.bplusc.reader;

import android.view.View;

/**
 * 描述：标题栏按钮的点击监听器，把按钮的ToolbarButton标签交给标题栏的监听器
 */
final class TitleBarClickListener implements View.OnClickListener {
    final TitleBar bar;

    TitleBarClickListener(TitleBar bar) {
        this.bar = bar;
    }

    @Override
    public final void onClick(View v) {
        if (bar.listener != null && v.getTag() instanceof ToolbarButton) {
            bar.listener.onToolbarClick((ToolbarButton) v.getTag(), false);
        }
    }
}
