/*
 * Shows a long toast with the download_notenough_space string, prefixed by the content name in 《》
 * when known. The name is captured from the queue's current record when the runnable is built, not
 * when it runs.
 */
package com.obletec.bplusc.httpservice.download;

import android.content.Context;
import android.widget.Toast;

import com.mirotra.client.R;

/**
 * 描述：存储空间不足、下载已暂停的提示（在界面线程上运行）
 */
final class StorageFullRunnable implements Runnable {
    private final String contentName;

    StorageFullRunnable(HttpDownloadQueue queue) {
        contentName = queue.downloadData == null ? null : queue.downloadData.contentName;
    }

    @Override
    public void run() {
        Context context = AppContext.getContext();
        String text = context.getString(R.string.download_notenough_space);
        Toast.makeText(context, contentName == null ? text : "\u300a" + contentName + "\u300b" + text, Toast.LENGTH_LONG)
                .show();
    }
}
