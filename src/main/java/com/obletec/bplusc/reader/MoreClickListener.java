/*
 * Closes the more popup on any click by clearing its visible flag and hiding it, whichever button
 * was pressed.
 */
package com.obletec.bplusc.reader;

import android.view.View;

/**
 * 描述：“更多”浮窗中没有单独监听器的按钮（赠送、下载、评论）的点击监听器：点击后关闭浮窗
 */
final class MoreClickListener implements View.OnClickListener {
    final MoreView view;

    MoreClickListener(MoreView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        view.visible = false;
        view.setVisibility(View.GONE);
    }
}
