/*
 * Opens ShareQRCodeActivity with the dialog's share extras and does no network check. It then
 * dismisses the dialog. When the dialog was shown from a BookReader, it also turns off that
 * reader's auto flip; any other context skips that step.
 */
package com.obletec.bplusc.reader.book;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.reader.ui.share.ShareQRCodeActivity;

/**
 * ShareDialog QrCode Button Click Listener
 */
final class QrShareClickListener implements View.OnClickListener {
    final ShareDialog dialog;

    /**
     * Constructor
     * 
     * @param dialog
     *            ShareDialog
     */
    QrShareClickListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        Intent i = dialog.createShareIntent(dialog.context, ShareQRCodeActivity.class);
        dialog.context.startActivity(i);
        dialog.dismiss();
        if (dialog.context instanceof BookReader) {
            ((BookReader) dialog.context)
                    .disableAutoFlip();
        }
    }

}
