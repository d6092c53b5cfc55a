/*
 * Wraps a two-button ReaderAlertDialog and tracks in a static flag whether an upgrade prompt is
 * showing. show sets the flag; the positive button, the negative button and a back-key cancel each
 * clear it. A forced prompt cannot be cancelled, and its negative button closes every activity
 * through CMActivity.popAllActivity.
 */
package com.obletec.bplusc.upgrade;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;
import com.obletec.bplusc.util.Logger;
import com.mirotra.client.R;

/**
 * 描述：有新版本时的提示框。“更新”打开新版本的下载地址；可选更新时“取消”只关闭，强制更新时为“退出”，关闭所有界面。
 */
public class UpgradeDialog {
    /** 提示框是否正在显示，同一时间只显示一个 */
    public static boolean showing = false;

    private final ReaderAlertDialog dialog;

    public UpgradeDialog(final Context context, final String url, final boolean force) {
        dialog = new ReaderAlertDialog(context, 2);
        dialog.setTitle(R.string.menu_check_refresh);
        // Forced mode disables back-key cancel, so the flag is then cleared only through the two
        // buttons.
        dialog.setCancelable(!force);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                showing = false;
            }
        });
        dialog.setPositiveButton(R.string.plug_in_manage_status_update, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the viewer starts; a URL that no installed app can open
                // is only logged.
                close();
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                catch (ActivityNotFoundException e) {
                    Logger.error("UpgradeDialog", "no viewer for " + url, e);
                }
            }
        });
        dialog.setNegativeButton(force ? R.string.dialog_platform_upgrade_button_quit : R.string.button_cancel,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                        if (force) {
                            // This runs after close, so the flag is already false.
                            CMActivity.popAllActivity();
                        }
                    }
                });
    }

    public void show() {
        showing = true;
        dialog.show();
    }

    final void close() {
        showing = false;
        dialog.dismiss();
    }
}
