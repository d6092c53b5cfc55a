/*
 * Long press picks the confirmation action from the row's status: 1 for a running, waiting or
 * paused download and 2 for an installed pack. Other statuses return false, so the press is not
 * consumed.
 */
package com.obletec.bplusc.plugin;

import android.view.View;
import android.widget.RelativeLayout;

import com.obletec.bplusc.plugin.model.PluginInfoData;

/**
 * 描述：语音包行的长按：下载中、等待、暂停的确认后取消下载并删除已下载的文件（1），已安装的确认后删除语音包（2）
 */
final class TtsItemLongClickListener implements View.OnLongClickListener {
    private final TTSManagement management;

    TtsItemLongClickListener(TTSManagement management) {
        this.management = management;
    }

    @Override
    public boolean onLongClick(View v) {
        PluginInfoData data = (PluginInfoData) v.getTag();
        int action;
        switch (data.status) {
        case DOWNLOADING:
        case WAITING:
        case PAUSE:
            action = 1;
            break;
        case CAN_USE:
        case USING:
            action = 2;
            break;
        default:
            return false;
        }
        // The row must be stored before the dialog opens, because the confirmation callback acts
        // on management.currentItem.
        management.currentItem = (RelativeLayout) v;
        ConfirmActionClickListener.confirm(management, management, action);
        return true;
    }
}
