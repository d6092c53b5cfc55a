/*
 * Handles taps on voice pack rows: the row's status decides whether to start, pause or switch to
 * the local voice, and statuses not listed do nothing.
 */
package com.obletec.bplusc.plugin;

import android.view.View;
import android.widget.RelativeLayout;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.plugin.model.PluginInfoData;

/**
 * 描述：语音包行的点击（半秒内的连点不算）：可以下载、暂停的开始或继续下载，下载中、等待的暂停，
 * 可以使用的改用本地语音（从朗读进来的随即返回）
 */
final class TtsItemClickListener implements View.OnClickListener {
    private final TTSManagement management;

    TtsItemClickListener(TTSManagement management) {
        this.management = management;
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // Taps within 500 ms of the last accepted tap are dropped: with the last accepted tap at
        // 1000, a tap at 1400 is ignored and one at 1600 is taken. Only accepted taps update
        // lastClickTime.
        if (now - management.lastClickTime < 500) {
            return;
        }
        management.lastClickTime = now;
        RelativeLayout item = (RelativeLayout) v;
        PluginInfoData data = (PluginInfoData) item.getTag();
        switch (data.status) {
        case CAN_DOWNLOAD:
        case CAN_UPDATE:
        case PAUSE:
            TTSManagement.startDownload(management, item);
            break;
        case DOWNLOADING:
        case WAITING:
            TTSManagement.pauseDownload(management, item);
            break;
        case CAN_USE:
            // The offline voice choice is saved before the row is marked USING.
            AppConfig.setOnlineVoice(false);
            AppConfig.save();
            TTSManagement.updateItemState(item, PluginStatus.USING);
            // When the screen was opened to start reading, the start flag is reset and the screen
            // closes, returning to reading.
            if (management.startTtsOnLaunch) {
                TTSManagement.resetStartTts(management);
                management.finish();
            }
            break;
        default:
            TTSManagement.noOp();
            break;
        }
    }
}
