/*
 * Updates a voice pack row when its unzip finishes: success makes it usable, failure shows a toast
 * and allows downloading again.
 */
package com.obletec.bplusc.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mirotra.client.R;

/**
 * 描述：语音包解压完成（PLUGIN_UNZIP_COMPLETED，带PLUGIN_ID_TAG和PLUGIN_IS_SUCCESS）：成功的行可以使用，
 * 失败的提示后可以重新下载。删除时的同名广播不带结果，不处理
 */
final class TtsUnzipReceiver extends BroadcastReceiver {
    private final TTSManagement management;

    TtsUnzipReceiver(TTSManagement management) {
        this.management = management;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String id = intent.getStringExtra("PLUGIN_ID_TAG");
        String success = intent.getStringExtra("PLUGIN_IS_SUCCESS");
        // The removal broadcast from PluginInfo has no PLUGIN_IS_SUCCESS and stops here, as do
        // broadcasts that arrive before rows exist.
        if (id == null || success == null || TTSManagement.pluginViews == null) {
            return;
        }
        RelativeLayout item = (RelativeLayout) TTSManagement.pluginViews.get(id);
        if (item == null) {
            return;
        }
        if ("true".equals(success)) {
            // A successful unzip gives CAN_USE rather than USING; a later tap in
            // TtsItemClickListener switches to the local voice.
            TTSManagement.updateItemState(item, PluginStatus.CAN_USE);
        }
        else {
            Toast.makeText(management, R.string.plug_in_cant_download_tip, Toast.LENGTH_SHORT).show();
            TTSManagement.updateItemState(item, PluginStatus.CAN_DOWNLOAD);
        }
    }
}
