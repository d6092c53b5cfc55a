/*
 * Opens the plugin detail screen for a tapped row of the plugin management screen. It first stores
 * the row's tag in currentPlugin and then passes that plugin's id as the PLUGIN_ID_TAG extra.
 */
package com.obletec.bplusc.plugin;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.plugin.model.PluginInfoData;

/**
 * 描述：插件管理界面的行：打开该插件的详情页（下载、安装、卸载）
 */
final class PluginItemClickListener implements View.OnClickListener {
    private final PluginManagement management;

    PluginItemClickListener(PluginManagement management) {
        this.management = management;
    }

    @Override
    public void onClick(View v) {
        management.currentPlugin = (PluginInfoData) v.getTag();
        Intent intent = new Intent(management, PluginInfo.class);
        intent.putExtra("PLUGIN_ID_TAG", management.currentPlugin.pluginId);
        management.startActivity(intent);
    }
}
