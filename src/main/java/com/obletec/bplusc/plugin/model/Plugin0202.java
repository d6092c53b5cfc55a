/*
 * Builds the data for the video playback plugin, a zip plugin whose installed state comes from
 * PluginUtils. It unzips into the app's private Plugins/video directory, and installPath equals
 * unzipPath, so removal deletes that whole directory.
 */
package com.obletec.bplusc.plugin.model;

import android.content.Context;

import com.obletec.bplusc.plugin.PluginUtils;
import com.mirotra.client.R;

/**
 * 描述：视频播放插件，解压到Plugins/video
 */
public class Plugin0202 extends AbsPluginBuilder {
    @Override
    public PluginInfoData build(Context host) {
        PluginInfoData data = create(host, "0202", R.string.plug_in_name_0202_playvideo,
                PluginInfoData.PluginType.ZIP_PLUG_IN, PluginUtils.isVideoPluginInstalled());
        data.installedIcon = R.drawable.setting_plugin_icon_video;
        data.uninstalledIcon = R.drawable.setting_plugin_icon_video_d;
        data.unzipPath = "/data/data/com.mirotra.client/Plugins/video/";
        data.installPath = data.unzipPath;
        return data;
    }
}
