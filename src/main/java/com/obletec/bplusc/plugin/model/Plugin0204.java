/*
 * Builds the data for the Office reading plugin, an APK that the system installs and uninstalls.
 * It sets packageName, which PluginInfo uses to open the system uninstall page, and sets neither
 * unzip nor install path.
 */
package com.obletec.bplusc.plugin.model;

import android.content.Context;
import android.content.pm.PackageManager;

import com.mirotra.client.R;

/**
 * 描述：Office阅读插件：另一个应用（com.ophone.reader.office），下载安装包后由系统安装，卸载也由系统完成
 */
public class Plugin0204 extends AbsPluginBuilder {
    @Override
    public PluginInfoData build(Context host) {
        boolean installed;
        try {
            // The package counts as installed when PackageManager knows it; NameNotFoundException
            // means it is not installed.
            host.getPackageManager().getPackageInfo("com.ophone.reader.office", 0);
            installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        PluginInfoData data = create(host, "0204", R.string.plug_in_name_0204,
                PluginInfoData.PluginType.APK_PLUG_IN, installed);
        data.installedIcon = R.drawable.setting_plugin_icon_office;
        data.uninstalledIcon = R.drawable.setting_plugin_icon_office_d;
        data.packageName = "com.ophone.reader.office";
        return data;
    }
}
