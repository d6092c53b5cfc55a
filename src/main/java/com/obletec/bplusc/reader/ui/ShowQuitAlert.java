/*
 * Activity that exists only to host a quit confirmation dialog with two buttons; every way out of
 * the dialog finishes it.
 */
package com.obletec.bplusc.reader.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.obletec.bplusc.app.CMActivity;
import com.mirotra.client.R;

/**
 * 描述：菜单“退出”的确认：确定关闭所有界面，取消只关闭提示
 */
public class ShowQuitAlert extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ReaderAlertDialog dialog = new ReaderAlertDialog(this, 2);
        dialog.setTitle(R.string.dialog_platform_upgrade_button_quit);
        dialog.setPositiveButton(R.string.setting_alert_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Confirm dismisses the dialog, closes every activity tracked by CMActivity, then
                // finishes this one.
                CMActivity.popAllActivity();
                finish();
            }
        });
        dialog.setNegativeButton(R.string.setting_alert_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        // Backing out of the dialog would otherwise leave this activity open with no dialog, so
        // cancel finishes it too.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
    }
}
