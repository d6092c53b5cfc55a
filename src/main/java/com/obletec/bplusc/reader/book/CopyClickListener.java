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
        this(toolBar, ShareAction.COPY);
    }

    /** The note and share buttons send their own action. */
    private final ShareAction action;

    CopyClickListener(ShareToolBar toolBar, ShareAction action) {
        this.toolBar = toolBar;
        this.action = action;
    }

    /**
     * Routes the click through the toolbar's onShareAction with the button's action.
     */
    @Override
    public final void onClick(View v) {
        toolBar.onShareAction(action);
    }
}
