/*
 * Asks for confirmation before the display defaults are reset. OK dismisses the dialog and then
 * hands the click to the activity's defaultSettingListener, which does the reset. Cancel only
 * closes the dialog.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderAlertDialog;
import com.mirotra.client.R;

/**
 * "Default settings" asks first (cancel just closes); confirm restores the eye protection defaults.
 */
final class DefaultSettingClickListener implements View.OnClickListener {
    final ReaderSettingMoreActivity activity;

    DefaultSettingClickListener(ReaderSettingMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final ReaderAlertDialog dialog = new ReaderAlertDialog(activity, 2);
        dialog.setMessage(R.string.reader_default_setting).setPositiveButton(R.string.dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                dialog.dismiss();
                // The OK button view is passed on as the click source. The listener's result
                // depends on its own code, not on this view.
                activity.defaultSettingListener.onClick(button);
            }
        });
        dialog.show();
    }
}
