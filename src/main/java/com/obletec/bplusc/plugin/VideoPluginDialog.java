/*
 * Builds the dialog shown after the video plugin is installed, passing the video plugin name
 * string and the play label to PluginDialog.
 */
package com.obletec.bplusc.plugin;

import android.content.Context;

import com.mirotra.client.R;

/**
 * 描述：视频插件装好后的提示框：提示插件已可用，播放按钮播放之前点击的视频，取消按钮只关闭。
 * 按钮不自行关闭提示框，由各自的监听关闭。
 */
public class VideoPluginDialog extends PluginDialog {
    public VideoPluginDialog(Context context) {
        super(context, R.string.plug_in_name_0202_playvideo, R.string.video_plugin_play);
    }

    @Override
    public void setPluginName(String pluginName) {
        // Replaces the message with the ready text formatted with the plugin name.
        dialog.setMessage(context.getString(R.string.video_plugin_ready, pluginName));
    }
}
