/*
 * Shows a long toast with the can_not_download string, prefixed by the content name in 《》 when one
 * is known. The name is taken from the queue's current record at construction, so later changes to
 * that record do not alter the message.
 */
package com.obletec.bplusc.httpservice.download;

import android.content.Context;
import android.widget.Toast;

import com.mirotra.client.R;

/**
 * 描述：服务端不给数字版权许可、下载失败的提示（在界面线程上运行）
 */
final class DrmNoticeRunnable implements Runnable {
    private final String contentName;

    DrmNoticeRunnable(HttpDownloadQueue queue) {
        contentName = queue.downloadData == null ? null : queue.downloadData.contentName;
    }

    @Override
    public void run() {
        Context context = AppContext.getContext();
        String text = context.getString(R.string.can_not_download);
        Toast.makeText(context, contentName == null ? text : "\u300a" + contentName + "\u300b" + text, Toast.LENGTH_LONG)
                .show();
    }
}
