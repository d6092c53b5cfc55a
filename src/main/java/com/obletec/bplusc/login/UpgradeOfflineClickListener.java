/*
 * Offline button handler for the upgrade prompt: it sends -1 to LoginFailureDialogs.handler when
 * that handler is set, then dismisses the dialog.
 */
package com.obletec.bplusc.login;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

/**
 * 描述：平台升级提示（7070）的“离线使用”：不登录，关闭提示
 */
final class UpgradeOfflineClickListener implements View.OnClickListener {
    private final ReaderAlertDialog dialog;

    UpgradeOfflineClickListener(ReaderAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (LoginFailureDialogs.handler != null) {
            LoginFailureDialogs.handler.sendEmptyMessage(-1);
        }
        dialog.dismiss();
    }
}
