/*
 * Wraps a two-button ReaderAlertDialog whose title and positive-button label are fixed at
 * construction. The message text and button listeners are set afterwards, and the listener setters
 * return this so they can be chained before show().
 */
package com.obletec.bplusc.plugin;

import android.content.Context;
import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderAlertDialog;
import com.mirotra.client.R;

/**
 * 描述：插件（语音包）装好后阅读界面里的提示框：提示插件已下载完成，使用按钮改用该插件，取消按钮只关闭。
 * 按钮不自行关闭提示框，由各自的监听关闭。
 */
public class PluginDialog {
    final Context context;

    final ReaderAlertDialog dialog;

    private final int confirmText;

    public PluginDialog(Context context) {
        // The public constructor uses the plugin-management title and the "use" label for the
        // confirm button.
        this(context, R.string.plugin_manage_title, R.string.plug_in_manage_status_use);
    }

    PluginDialog(Context context, int title, int confirmText) {
        this.context = context;
        this.confirmText = confirmText;
        dialog = new ReaderAlertDialog(context, 2);
        dialog.setTitle(title);
    }

    /** 提示“某插件下载完成” */
    public void setPluginName(String pluginName) {
        // The message is the plugin name followed directly by the localized download-complete
        // text, with no separator added.
        dialog.setMessage(pluginName + context.getString(R.string.plug_in_download_completed_text));
    }

    public void setMessage(String message) {
        dialog.setMessage(message);
    }

    /**
     * The button label is the confirmText chosen at construction, not passed per call.
     */
    public PluginDialog setConfirmListener(View.OnClickListener listener) {
        dialog.setPositiveButton(confirmText, listener);
        return this;
    }

    public PluginDialog setCancelListener(View.OnClickListener listener) {
        dialog.setNegativeButton(R.string.button_cancel, listener);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
