/*
 * Shows a two-button ReaderAlertDialog with the delete-current-download message and attaches an
 * instance of this class to its positive button. Clicking that button dismisses the dialog and
 * then forwards the stored action code to the listener.
 */
package com.obletec.bplusc.plugin;

import android.content.Context;
import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderAlertDialog;
import com.mirotra.client.R;

/**
 * 描述：删除确认框的确定按钮：关闭确认框，把action交给listener（取消按钮只关闭确认框）
 */
final class ConfirmActionClickListener implements View.OnClickListener {
    private final ReaderAlertDialog dialog;

    private final ConfirmActionListener listener;

    private final int action;

    ConfirmActionClickListener(ReaderAlertDialog dialog, ConfirmActionListener listener, int action) {
        this.dialog = dialog;
        this.listener = listener;
        this.action = action;
    }

    /** 弹出删除确认框 */
    static void confirm(Context context, ConfirmActionListener listener, int action) {
        ReaderAlertDialog dialog = new ReaderAlertDialog(context, 2);
        dialog.setMessage(R.string.delete_current_downloading);
        // Only the positive button gets a listener here; the dialog is dismissed before the
        // listener runs.
        dialog.setPositiveButton(R.string.button_confirm, new ConfirmActionClickListener(dialog, listener, action));
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        listener.onConfirmAction(action);
    }
}
