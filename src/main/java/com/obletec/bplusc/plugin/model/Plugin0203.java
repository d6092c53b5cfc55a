/*
 * Builds the data for the PDF reading plugin, a zip plugin whose installed state comes from
 * PluginUtils. installPath equals the Plugins/pdf unzip directory, so removal deletes everything
 * it unzipped.
 */
package com.obletec.bplusc.plugin.model;

import android.content.Context;

import com.obletec.bplusc.plugin.PluginUtils;
import com.mirotra.client.R;

/**
 * 描述：PDF阅读插件，解压到Plugins/pdf
 */
public class Plugin0203 extends AbsPluginBuilder {
    @Override
    public PluginInfoData build(Context host) {
        PluginInfoData data = create(host, "0203", R.string.plug_in_name_0203,
                PluginInfoData.PluginType.ZIP_PLUG_IN, PluginUtils.isPdfPluginInstalled());
        data.installedIcon = R.drawable.setting_plugin_icon_pdf;
        data.uninstalledIcon = R.drawable.setting_plugin_icon_pdf_d;
        data.unzipPath = "/data/data/com.mirotra.client/Plugins/pdf/";
        data.installPath = data.unzipPath;
        return data;
    }
}
