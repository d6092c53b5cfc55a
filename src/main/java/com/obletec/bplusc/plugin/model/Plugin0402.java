/*
 * Builds the data for the female local voice pack. It unzips into the shared TTS directory but
 * installPath is only its Female subdirectory, so removing it leaves the male pack in place; the
 * same icon is used in both states.
 */
package com.obletec.bplusc.plugin.model;

import android.content.Context;

import com.obletec.bplusc.plugin.PluginUtils;
import com.mirotra.client.R;

/**
 * 描述：本地女声语音包，解压到TTS目录，装好后为TTS/Female/Resource_xiaoyan.irf
 */
public class Plugin0402 extends AbsPluginBuilder {
    @Override
    public PluginInfoData build(Context host) {
        PluginInfoData data = create(host, "0402", R.string.plug_in_name_0402,
                PluginInfoData.PluginType.ZIP_PLUG_IN, PluginUtils.isFemaleTtsInstalled());
        data.installedIcon = R.drawable.tts_icon_female;
        data.uninstalledIcon = R.drawable.tts_icon_female;
        data.unzipPath = "/sdcard/com.mirotra.client/TTS/";
        data.installPath = "/sdcard/com.mirotra.client/TTS/Female/";
        return data;
    }
}
