/*
 * Handles the friend row of ShareDialog. It logs mediaType at debug level and a statistics event
 * chosen by it. When the network is up it opens WXEntryActivity with the dialog's share extras and
 * the SHARE_TO_FRIEND scene; otherwise it shows a long toast. The dialog is dismissed either way.
 */
package com.obletec.bplusc.reader.book;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.util.IntentKeys;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StatisticsUtil;
import com.mirotra.client.R;
import com.mirotra.client.wxapi.ShareScene;
import com.mirotra.client.wxapi.WXEntryActivity;

/**
 * ShareDialog WeiXin Button Click Listener
 */
final class WeixinShareClickListener implements View.OnClickListener {

    final ShareDialog dialog;

    /**
     * Constructor
     * 
     * @param dialog
     *            ShareDialog
     */
    WeixinShareClickListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        Logger.debug("wx", "mtype:" + dialog.mediaType);
        // Event names exist only for "1", "3" and "2"; any other value skips statistics but not
        // the share.
        if ("1".equals(dialog.mediaType)) {
            StatisticsUtil.getInstance();
            StatisticsUtil.onEvent(dialog.context, "book_morShare_weixi", "");
        } else if ("3".equals(dialog.mediaType)) {
            StatisticsUtil.getInstance();
            StatisticsUtil.onEvent(dialog.context, "magz_morShare_weixi", "");
        } else if ("2".equals(dialog.mediaType)) {
            StatisticsUtil.getInstance();
            StatisticsUtil.onEvent(dialog.context, "comi_morShare_weixi", "");
        }
        if (NetworkManager.getInstance().isNetworkAvailable()) {
            Intent intent = dialog.createShareIntent(dialog.context, WXEntryActivity.class);
            // Same flags as the crowd listener; only the scene value differs.
            intent.putExtra(IntentKeys.fromBplusc, true);
            intent.putExtra(WXEntryActivity.EXTRA_SHARE_SCENE, ShareScene.SHARE_TO_FRIEND);
            intent.putExtra(IntentKeys.fromC, true);
            dialog.context.startActivity(intent);
        } else {
            Toast.makeText(dialog.context, dialog.context.getString(R.string.network_error_hint),
                    Toast.LENGTH_LONG).show();
        }
        // Unlike the Sina, QR and recommend listeners, this one leaves the reader's auto flip
        // unchanged.
        dialog.dismiss();

    }
}
