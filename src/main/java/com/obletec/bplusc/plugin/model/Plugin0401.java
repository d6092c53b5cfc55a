/*
 * Builds the data for the male local voice pack. It unzips into the shared TTS directory but
 * installPath is only its Male subdirectory, so removing it leaves the female pack in place; the
 * same icon is used in both states.
 */
package com.obletec.bplusc.plugin.model;

import android.content.Context;

import com.obletec.bplusc.plugin.PluginUtils;
import com.mirotra.client.R;

/**
 * 描述：本地男声语音包，解压到TTS目录，装好后为TTS/Male/Resource_xiaofeng.irf
 */
public class Plugin0401 extends AbsPluginBuilder {
    @Override
    public PluginInfoData build(Context host) {
        PluginInfoData data = create(host, "0401", R.string.plug_in_name_0401,
                PluginInfoData.PluginType.ZIP_PLUG_IN, PluginUtils.isMaleTtsInstalled());
        data.installedIcon = R.drawable.tts_icon_male;
        data.uninstalledIcon = R.drawable.tts_icon_male;
        data.unzipPath = "/sdcard/com.mirotra.client/TTS/";
        data.installPath = "/sdcard/com.mirotra.client/TTS/Male/";
        return data;
    }
}
