package com.obletec.bplusc.reader.pdf.toolbar;

import android.view.View;

import com.obletec.bplusc.reader.ToolbarButton;

/**
 * Hands a tap to the bar's listener as the button's ToolbarButton tag; nothing happens before a
 * listener is set or after release.
 */
final class BottomBarClickListener implements View.OnClickListener {
    final BottomBar bar;

    BottomBarClickListener(BottomBar bar) {
        this.bar = bar;
    }

    @Override
    public final void onClick(View v) {
        if (bar.listener != null) {
            bar.listener.onButtonClick((ToolbarButton) v.getTag());
        }
    }
}
