/*
 * Holds a toolbar button so that selecting it can be posted and run later.
 */
package com.obletec.bplusc.reader.pdf;

import com.obletec.bplusc.reader.ToolbarButton;

final class ToolbarActionTask implements Runnable {
    final PDFMainActivity activity;
    private final ToolbarButton action;

    ToolbarActionTask(PDFMainActivity activity, ToolbarButton action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void run() {
        // The toolbar may not exist when this runs, so the selection is skipped if it is null.
        if (activity.toolsBar != null)
            activity.toolsBar.selectButton(action);
    }
}
