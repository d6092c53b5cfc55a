/*
 * Closes the ShareDialog when its cancel button is tapped, without logging anything or starting
 * anything.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

/**
 * ShareDialog Cancel Button Click Listener
 */
final class ShareCancelClickListener implements View.OnClickListener {
    final ShareDialog dialog;

    ShareCancelClickListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
