/*
 * PluginInfo subclass that titles the screen as font management. For each listed plugin whose id
 * starts with 03, it adds one row describing a zip package that unzips into the Fonts directory.
 * It then passes the same list to the parent handling.
 */
package com.obletec.bplusc.plugin;

import com.obletec.bplusc.plugin.model.AbsPluginBuilder;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.mirotra.client.R;

import java.io.File;
import java.util.List;

/**
 * 描述：字体管理：插件列表中的字体包（编号03开头）各一行，下载后解压到Fonts目录（包内为以编号命名的目录），
 * 其余同插件详情页。通知中以“字体管理”为名。
 */
public class FontManagement extends PluginInfo {
    private static final String FONT_DIR = "/sdcard/com.mirotra.client/Fonts/";

    @Override
    void showPlugins() {
        setTitleBarText(R.string.fonts_manage_title);
    }

    @Override
    void onPluginList(List<PluginInfoData> list) {
        for (PluginInfoData info : list) {
            // rows.containsKey skips ids already shown, so a repeated list adds no duplicates; a
            // font counts as installed when a directory named after its id exists, e.g.
            // Fonts/0301.
            if (info.pluginId.startsWith("03") && !rows.containsKey(info.pluginId)) {
                PluginInfoData data = AbsPluginBuilder.create(this, info.pluginId, R.string.fonts_manage_title,
                        PluginInfoData.PluginType.ZIP_PLUG_IN, new File(FONT_DIR + info.pluginId).isDirectory());
                data.pluginName = info.pluginName;
                data.unzipPath = FONT_DIR;
                data.installPath = FONT_DIR + info.pluginId + "/";
                addItem(data);
            }
        }
        super.onPluginList(list);
    }
}
