/*
 * Moves download progress onto rows of the voice pack screen, found by the record's contentId in
 * the static TTSManagement.pluginViews. toPluginStatus turns a DownloadStatus ordinal into the row
 * status, and PluginInfo uses it too.
 */
package com.obletec.bplusc.plugin;

import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.plugin.model.PluginInfoData;

/**
 * 描述：语音包下载进度（PluginDownloader的消息：arg1为DownloadStatus的序号，obj为下载数据）到语音管理界面的行。
 * 已删除（回到可以下载）的行只接受重新开始的等待
 */
final class TtsDownloadCallback implements Handler.Callback {
    @Override
    public boolean handleMessage(Message msg) {
        // When the voice pack screen has no rows, or obj is not a download record, the message is
        // consumed without change.
        if (!(msg.obj instanceof BookRecord) || TTSManagement.pluginViews == null) {
            return true;
        }
        BookRecord record = (BookRecord) msg.obj;
        RelativeLayout item = (RelativeLayout) TTSManagement.pluginViews.get(record.contentId);
        if (item != null) {
            PluginInfoData data = (PluginInfoData) item.getTag();
            // A row reset to CAN_DOWNLOAD after removal drops late progress from the old task;
            // only a WAIT from a restarted download gets through.
            if (data.status == PluginStatus.CAN_DOWNLOAD && msg.arg1 != DownloadStatus.DOWNLOAD_WAIT.ordinal()) {
                return true;
            }
            data.downloadedSize = String.valueOf(record.downloadedSize);
            if (record.totalSize != null) {
                data.totalSize = record.totalSize;
                data.downloadPath = record.filePath;
            }
            TTSManagement.updateItemState(item, toPluginStatus(msg.arg1));
        }
        return true;
    }

    /**
     * 下载状态对应的插件状态：下载完的zip包接着解压（安装中），失败的可以继续
     */
    static PluginStatus toPluginStatus(int downloadStatus) {
        // Maps by ordinal: DOWNLOAD_FINISH gives INSTALLING, because a finished zip is unzipped
        // next; every status other than wait, starting and finish gives PAUSE, so the row can be
        // resumed. An out-of-range ordinal throws ArrayIndexOutOfBoundsException.
        switch (DownloadStatus.values()[downloadStatus]) {
        case DOWNLOAD_WAIT:
            return PluginStatus.WAITING;
        case DOWNLOAD_STARTING:
            return PluginStatus.DOWNLOADING;
        case DOWNLOAD_FINISH:
            return PluginStatus.INSTALLING;
        default:
            return PluginStatus.PAUSE;
        }
    }
}
