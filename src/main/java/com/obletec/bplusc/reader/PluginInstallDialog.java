/*
 * Shows an alert saying the video player plugin is not installed. Install starts the plugin detail
 * screen with the plugid argument as PLUGIN_ID_TAG. Cancel only closes the dialog.
 */
package com.obletec.bplusc.reader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obletec.bplusc.plugin.PluginInfo;
import com.mirotra.client.R;

/**
 * 描述：视频播放插件（plugid 0202）未安装的提示。“安装”打开参数plugid所指插件的详情页。
 */
public class PluginInstallDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.plug_in_name_0202_playvideo)
                .setMessage(R.string.plug_in_manage_status_uninstalled)
                .setPositiveButton(R.string.plug_in_manage_status_install, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Arguments holding a plugid string must be set before the dialog is
                        // shown; the value is passed as is to PluginInfo.
                        startActivity(new Intent(getActivity(), PluginInfo.class).putExtra("PLUGIN_ID_TAG",
                                getArguments().getString("plugid")));
                    }
                }).setNegativeButton(R.string.button_cancel, null).create();
    }
}
