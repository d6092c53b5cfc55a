/*
 * Handles the OK tap of the dialog built in DeviceHelper.showMiuiDialog: it clears and saves user
 * data, opens this app's system details screen, then dismisses the dialog.
 */
package com.obletec.bplusc.util;

import android.content.Context;
import android.view.View;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

/**
 * 界面点击事件监听
 */
final class DialogOkListener implements View.OnClickListener
{
    private final Context     context;
    private final ReaderAlertDialog      dialog;

    public DialogOkListener(Context context, ReaderAlertDialog dlg)
    {
        this.context = context;
        this.dialog = dlg;
    }

    @Override
    public final void onClick(View v)
    {
        // Saving right after clearing persists the cleared state before the app switches to
        // settings.
        AppConfig.clearUserData();
        AppConfig.save();

        // 跳转到设置-应用程序-应用程序信息
        DeviceHelper.openAppDetailsSettings(this.context, this.context.getPackageName());

        // 关闭对话框
        this.dialog.dismiss();
    }
}
