/*
 * Receives the plugin list response on the main looper and stores it in
 * PluginManagement.pluginList when arg1 is 0 and obj is a List; any other message leaves the
 * stored list unchanged.
 */
package com.obletec.bplusc.plugin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

/**
 * 描述：插件管理界面的插件列表应答：成功时记下列表
 */
final class PluginInfoHandler extends Handler {
    private final PluginManagement management;

    PluginInfoHandler(PluginManagement management) {
        super(Looper.getMainLooper());
        this.management = management;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.arg1 == 0 && msg.obj instanceof List) {
            management.pluginList = (List) msg.obj;
        }
    }
}
