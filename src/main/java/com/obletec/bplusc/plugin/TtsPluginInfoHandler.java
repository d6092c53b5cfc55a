/*
 * Takes the plugin list response on the main looper, keeps it in TTSManagement.pluginInfos and
 * fills matching voice pack rows through PluginInfo.fillItem; a failed response (arg1 not 0, or
 * obj not a List) changes nothing.
 */
package com.obletec.bplusc.plugin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RelativeLayout;

import com.obletec.bplusc.plugin.model.PluginInfoData;

import java.util.List;

/**
 * 描述：插件列表到达后记下，并给语音包的行填上下载地址和大小
 */
final class TtsPluginInfoHandler extends Handler {
    private final TTSManagement management;

    TtsPluginInfoHandler(TTSManagement management) {
        super(Looper.getMainLooper());
        this.management = management;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.arg1 != 0 || !(msg.obj instanceof List)) {
            return;
        }
        // The list is kept even when no rows exist yet, so it is still available to the screen
        // afterwards.
        management.pluginInfos = (List) msg.obj;
        for (PluginInfoData info : (List<PluginInfoData>) management.pluginInfos) {
            // With pluginViews null or no row for the id, the entry is skipped.
            RelativeLayout item = TTSManagement.pluginViews == null ? null
                    : (RelativeLayout) TTSManagement.pluginViews.get(info.pluginId);
            if (item != null) {
                PluginInfo.fillItem(management, item, info);
            }
        }
    }
}
