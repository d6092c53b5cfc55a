package com.obletec.bplusc.plugin;

import android.content.Context;
import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderAlertDialog;
import com.mirotra.client.R;

/**
 * 描述：视频插件装好后的提示框：提示插件已可用，播放按钮播放之前点击的视频，取消按钮只关闭。
 * 按钮不自行关闭提示框，由各自的监听关闭。
 */
public class VideoPluginDialog
{
    private final Context context;

    private final ReaderAlertDialog dialog;

    public VideoPluginDialog(Context context)
    {
        this.context = context;
        dialog = new ReaderAlertDialog(context, 2);
        dialog.setTitle(R.string.plug_in_name_0202_playvideo);
    }

    public void setPluginName(String pluginName)
    {
        dialog.setMessage(context.getString(R.string.video_plugin_ready, pluginName));
    }

    public VideoPluginDialog setConfirmListener(View.OnClickListener listener)
    {
        dialog.setPositiveButton(R.string.video_plugin_play, listener);
        return this;
    }

    public VideoPluginDialog setCancelListener(View.OnClickListener listener)
    {
        dialog.setNegativeButton(R.string.button_cancel, listener);
        return this;
    }

    public void show()
    {
        dialog.show();
    }

    public void dismiss()
    {
        dialog.dismiss();
    }
}
