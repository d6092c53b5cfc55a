/*
 * Handles the Quit button of the platform-upgrade dialog. It closes the dialog it was built with,
 * then asks LocalMainActivity's instance to exit the app.
 */
package com.obletec.bplusc.login;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderAlertDialog;
import com.obletec.bplusc.bookshelf.LocalMainActivity;

/**
 * Description: QuitClickListener，对话框按钮——退出监听器
 */

 final class QuitClickListener implements View.OnClickListener {
    private final ReaderAlertDialog dialog;

    QuitClickListener(final ReaderAlertDialog paramReaderAlertDialog) {
        dialog = paramReaderAlertDialog;
    }

    @Override
    public final void onClick(final View view) {
        // It uses its own dialog reference because showServerErrorDialog never stores that dialog
        // in LoginFailureDialogs.currentDialog.
        dialog.dismiss();
        LocalMainActivity.getInstance().exitApp();
    }
}
