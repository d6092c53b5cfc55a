/*
 * Handles the OK click on the prompt: it dismisses the dialog first, then moves focus back to the
 * activity's phone number field.
 */
package com.obletec.bplusc.layout;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

/**
 * “号码未注册”提示的确定：关闭提示，回到号码输入
 */
final class NotRegisteredListener implements View.OnClickListener {
    private final SMSCodeRetrievePassword activity;

    private final ReaderAlertDialog dialog;

    NotRegisteredListener(SMSCodeRetrievePassword activity, ReaderAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The field may be null, so focus is requested only when it exists.
        if (activity.phoneNumberInput != null) {
            activity.phoneNumberInput.requestFocus();
        }
    }
}
