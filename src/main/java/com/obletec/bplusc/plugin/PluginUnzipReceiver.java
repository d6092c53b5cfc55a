/*
 * Refreshes the PDF row of the plugin management screen when an unzip broadcast names its plugin.
 * Install state is reread from PluginUtils rather than taken from the broadcast's result, so the
 * removal broadcast from PluginInfo.onConfirmAction, which has no result, also updates the row.
 */
package com.obletec.bplusc.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.reader.ui.ThemeColors;
import com.mirotra.client.R;

/**
 * 描述：插件解压完成或删除（PLUGIN_UNZIP_COMPLETED，PLUGIN_ID_TAG为插件编号）：刷新插件管理界面的PDF行
 * （Office为apk插件，不经解压）
 */
final class PluginUnzipReceiver extends BroadcastReceiver {
    private final PluginManagement management;

    PluginUnzipReceiver(PluginManagement management) {
        this.management = management;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String id = intent.getStringExtra("PLUGIN_ID_TAG");
        // Nothing to refresh before the PDF row exists or when the broadcast has no id; broadcasts
        // for other plugin ids fail the check below.
        if (management.pdfItem == null || id == null) {
            return;
        }
        PluginInfoData data = (PluginInfoData) management.pdfItem.getTag();
        if (id.equals(data.pluginId)) {
            // The status text and the icon both follow the reread flag, so after a removal the row
            // shows uninstalled with the uninstalled icon.
            data.installed = PluginUtils.isPdfPluginInstalled();
            ((TextView) management.pdfItem.findViewById(R.id.plugin_item_status)).setText(data.installed
                    ? R.string.plug_in_manage_status_installed : R.string.plug_in_manage_status_uninstalled);
            ((ImageView) management.pdfItem.findViewById(R.id.plugin_item_icon)).setBackgroundDrawable(
                    ThemeColors.getDrawable(data.installed ? data.installedIcon : data.uninstalledIcon));
        }
    }
}
