/*
 * Listens for reader events and closes the toolbar panel on event 1.
 */
package com.obletec.bplusc.reader.pdf;

import com.obletec.bplusc.reader.ReaderEventListener;

final class ToolbarHideListener implements ReaderEventListener {
    final PDFMainActivity activity;

    ToolbarHideListener(PDFMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTtsStateChanged(int event) {
        // Only event 1 is handled, and every other value is ignored.
        switch (event) {
            case 1:
                // The panel is hidden only if a toolbar exists and its panel is showing.
                if (activity.toolsBar != null) {
                    if (activity.toolsBar.isPanelShowing()) {
                        activity.toolsBar.hidePanel();
                    }
                }
                break;
        }
    }
}
