/*
 * Passes the clicked catalog button's ToolbarButton tag to the tools bar's listener as an
 * unchecked click, and ignores clicks while no listener is set.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ToolbarButton;

/**
 * 描述：阅读器工具条上目录按钮的点击监听器，把按钮的ToolbarButton标签交给工具条的监听器
 */
final class CatalogClickListener implements View.OnClickListener {
    final ReaderToolsBar bar;

    CatalogClickListener(ReaderToolsBar bar) {
        this.bar = bar;
    }

    @Override
    public final void onClick(View v) {
        if (bar.toolsListener != null) {
            bar.toolsListener.onToolbarClick((ToolbarButton) v.getTag(), false);
        }
    }
}
