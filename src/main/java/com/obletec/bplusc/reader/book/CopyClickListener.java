package com.obletec.bplusc.reader.book;

import android.view.View;

/**
 * CopyClickListener
 */
final class CopyClickListener implements View.OnClickListener {
    final ShareToolBar toolBar;

    /**
     * Constructor
     * 
     * @param toolBar
     *            ShareToolBar
     */
    CopyClickListener(ShareToolBar toolBar) {
        this.toolBar = toolBar;
    }

    /**
     * Routes the click through the toolbar's onShareAction with COPY.
     */
    @Override
    public final void onClick(View v) {
        toolBar.onShareAction(ShareAction.COPY);
    }
}
