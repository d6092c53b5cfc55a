/*
 * Handles the crowd button of ShareDialog. It logs a statistics event chosen by the dialog's
 * mediaType. If the network is up, it opens WXEntryActivity with the dialog's share extras and the
 * SHARE_TO_CROWD scene; otherwise it shows a long toast. The dialog is dismissed in both cases.
 */
package com.obletec.bplusc.reader.book;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.util.IntentKeys;
import com.obletec.bplusc.util.StatisticsUtil;
import com.mirotra.client.R;
import com.mirotra.client.wxapi.ShareScene;
import com.mirotra.client.wxapi.WXEntryActivity;

/**
 * ShareDialog Crowd Button Click Listener
 */
final class CrowdShareClickListener implements View.OnClickListener {
    final ShareDialog dialog;

    /**
     * Constructor
     * 
     * @param dialog
     *            ShareDialog
     */
    CrowdShareClickListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Only mediaType "1", "3" and "2" log an event, each under its own name. Any other value,
        // null included, logs nothing, and the share still goes ahead.
        if ("1".equals(dialog.mediaType)) {
            StatisticsUtil.getInstance();
            StatisticsUtil.onEvent(dialog.context, "book_morShare_friCl", "");
        } else if ("3".equals(dialog.mediaType)) {
            StatisticsUtil.getInstance();
            StatisticsUtil.onEvent(dialog.context, "magz_morShare_friCl", "");
        } else if ("2".equals(dialog.mediaType)) {
            StatisticsUtil.getInstance();
            StatisticsUtil.onEvent(dialog.context, "comi_morShare_friCl", "");
        }
        if (NetworkManager.getInstance().isNetworkAvailable()) {
            // createShareIntent packs the dialog's shared fields. The two flags and the scene
            // added next are what set this apart from the friend button.
            Intent intent = dialog.createShareIntent(dialog.context, WXEntryActivity.class);
            intent.putExtra(IntentKeys.fromBplusc, true);
            intent.putExtra(WXEntryActivity.EXTRA_SHARE_SCENE,
                    ShareScene.SHARE_TO_CROWD);
            intent.putExtra(IntentKeys.fromC, true);
            dialog.context.startActivity(intent);
        } else {
            Toast.makeText(dialog.context, dialog.context.getString(R.string.network_error_hint),
                    Toast.LENGTH_LONG).show();
        }
        dialog.dismiss();

    }
}
