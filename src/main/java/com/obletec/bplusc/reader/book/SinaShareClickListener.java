/*
 * Handles the Sina row of ShareDialog. It logs a statistics event chosen by mediaType. When the
 * network is up it opens ShareWeiboActivity with the dialog's share extras; otherwise it shows a
 * long toast. It then dismisses the dialog and, over a BookReader, turns off auto flip.
 */
package com.obletec.bplusc.reader.book;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.reader.ui.ShareWeiboActivity;
import com.obletec.bplusc.util.StatisticsUtil;
import com.mirotra.client.R;

/**
 * ShareDialog Sina Button Click Listener
 */
final class SinaShareClickListener implements View.OnClickListener {
    final ShareDialog dialog;

    /**
     * Constructor
     * 
     * @param dialog
     *            ShareDialog
     */
    SinaShareClickListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Only "1", "3" and "2" log an event, each under its own name; other values log nothing.
        if ("1".equals(dialog.mediaType)) {
            StatisticsUtil.getInstance();
            StatisticsUtil.onEvent(dialog.context, "book_morShare_sina", "");
        } else if ("3".equals(dialog.mediaType)) {
            StatisticsUtil.getInstance();
            StatisticsUtil.onEvent(dialog.context, "magz_morShare_sina", "");
        } else if ("2".equals(dialog.mediaType)) {
            StatisticsUtil.getInstance();
            StatisticsUtil.onEvent(dialog.context, "comi_morShare_sina", "");
        }
        if (NetworkManager.getInstance().isNetworkAvailable()) {
            Intent i = dialog.createShareIntent(dialog.context, ShareWeiboActivity.class);
            dialog.context.startActivity(i);
        } else {
            Toast.makeText(dialog.context, dialog.context.getString(R.string.network_error_hint),
                    Toast.LENGTH_LONG).show();
        }
        // Dismissal and the auto flip change also run when the toast was shown instead of the
        // activity.
        dialog.dismiss();
        if (dialog.context instanceof BookReader) {
            ((BookReader) dialog.context)
                    .disableAutoFlip();
        }

    }
}
