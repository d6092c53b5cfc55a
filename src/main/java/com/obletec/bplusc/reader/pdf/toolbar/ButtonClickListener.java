package com.obletec.bplusc.reader.pdf.toolbar;

import android.view.View;

import com.obletec.bplusc.reader.ToolbarButton;

/**
 * The previous and next buttons report their ToolbarButton tag (PREBUTTON, NEXTBUTTON) to the
 * panel's listener.
 */
final class ButtonClickListener implements View.OnClickListener {
    final PDFReaderProgressView view;

    ButtonClickListener(PDFReaderProgressView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        if (view.listener != null) {
            view.listener.onBottomBarAction((ToolbarButton) v.getTag());
        }
    }
}
