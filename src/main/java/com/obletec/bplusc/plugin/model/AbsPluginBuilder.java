/*
 * Each plugin builder's build calls create for the common fields and then adds icons, paths or a
 * package name. create reads the plugin's download task record from AppContext, so the data
 * matches what a download left behind.
 */
package com.obletec.bplusc.plugin.model;

import android.content.Context;

import com.obletec.bplusc.httpservice.download.AppContext;
import com.obletec.bplusc.plugin.PluginDownloader;
import com.obletec.bplusc.plugin.PluginStatus;
import com.mirotra.client.R;

import java.io.File;

/**
 * 描述：插件的模型类的基类；PluginUtils按“Plugin”加插件编号找到模型类，由build给出插件的信息
 */
public abstract class AbsPluginBuilder {
    public abstract PluginInfoData build(Context host);

    /**
     * 各插件共有的部分：名字，下载任务记录（AppContext）中的安装包存放路径、状态和大小。已安装的为使用中；
     * 记为下载中或等待而已没有在下载的（如程序退出过）为暂停
     */
    public static PluginInfoData create(Context host, String pluginId, int name, PluginInfoData.PluginType type,
            boolean installed) {
        // An installed plugin is always USING. Otherwise the recorded ordinal is used, and a
        // recorded DOWNLOADING or WAITING with no active PluginDownloader task becomes PAUSE; for
        // example, record "1" with no active task gives PAUSE. A record that is not a number makes
        // Integer.parseInt throw.
        PluginInfoData data = new PluginInfoData();
        data.pluginId = pluginId;
        data.name = name;
        data.pluginName = host.getString(name);
        data.description = data.pluginName + host.getString(R.string.plug_in_download_completed_text);
        data.type = type;
        data.installed = installed;
        data.downloadPath = AppContext.getPluginValue(pluginId, "downloadPath");
        if (data.downloadPath != null) {
            // downloadedSize is the current length of the saved file; File.length gives 0 when the
            // file does not exist.
            data.downloadedSize = String.valueOf(new File(data.downloadPath).length());
        }
        String total = AppContext.getPluginValue(pluginId, "totalSize");
        if (total != null) {
            data.totalSize = total;
        }
        String status = AppContext.getPluginValue(pluginId, "status");
        if (installed) {
            data.status = PluginStatus.USING;
        }
        else if (status != null) {
            data.status = PluginStatus.values()[Integer.parseInt(status)];
            if ((data.status == PluginStatus.DOWNLOADING || data.status == PluginStatus.WAITING)
                    && !PluginDownloader.isActive(pluginId)) {
                data.status = PluginStatus.PAUSE;
            }
        }
        return data;
    }
}
