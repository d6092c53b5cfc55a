/*
 * Downloads plugin packages one at a time on a single worker thread, each task being registered in
 * ACTIVE by plugin id from queuing until it finishes, fails or stops. handleRequest queues new
 * tasks or flags running ones to stop or delete. run performs the transfer and then records a
 * pause, deletes the partial file, marks an apk ready, or unzips a zip and broadcasts the result.
 * Status lives in the AppContext plugin record, progress goes to the handler as cloned BookRecord
 * messages, and a status-bar notice follows completion or failure.
 */
package com.obletec.bplusc.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.httpservice.download.AppContext;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.httpservice.request.HttpRequestType;
import com.obletec.bplusc.reader.recentlyread.DownloadNotifier;
import com.obletec.bplusc.reader.recentlyread.NotificationType;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 描述：插件（语音包、字体、PDF、视频、Office）的下载，由DownloadPresenter的DOWNLOAD_PLUGIN*请求交来：
 * 参数downloadData（contentId为插件编号）、url、file_suffix（zip或apk）、UNZIP_PATH（zip包解压到的目录）。
 * 插件逐个下载，安装包存为应用文件目录下的plugins/插件编号.后缀（filePath），已下载的部分以Range续传。进度送到handler：what为
 * DOWNLOAD_PLUGIN的序号，arg1为DownloadStatus的序号，obj为downloadData。下载完的zip包解压后删去，并广播
 * PLUGIN_UNZIP_COMPLETEDcom.mirotra.client（PLUGIN_ID_TAG，PLUGIN_IS_SUCCESS为"true"或"false"）；apk留待安装。
 * 下载任务记录（AppContext）的status为PluginStatus的序号：等待、下载中、暂停、安装中、可以安装，另有downloadPath、
 * totalSize；装好后删去记录。
 */
public final class PluginDownloader implements Runnable {
    private static final String TAG = "PluginDownloader";

    /**
     * A single-thread executor runs queued tasks strictly one after another; a task stopped while
     * still waiting skips the transfer when its turn comes and then reports the pause.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    /** 在等待或下载中的任务，按插件编号 */
    private static final Map<String, PluginDownloader> ACTIVE = new ConcurrentHashMap<String, PluginDownloader>();

    private final BookRecord record;

    private final String url;

    private final String unzipPath;

    private final File file;

    private final Handler handler;

    /**
     * Written by handleRequest on other threads and polled by the read loop, hence volatile; a
     * stop takes effect after the current buffer is written.
     */
    private volatile boolean stopped;

    /**
     * Matters only together with stopped: run then deletes the file and the task record instead of
     * marking a pause.
     */
    private volatile boolean deleted;

    private PluginDownloader(BookRecord record, String url, String suffix, String unzipPath, Handler handler) {
        this.record = record;
        this.url = url;
        this.unzipPath = unzipPath;
        this.handler = handler;
        // Partial data stays at filesDir/plugins/<id>.<suffix>, e.g. plugins/0401.zip, so a later
        // task for the same id and suffix resumes from whatever an earlier run left there.
        file = new File(AppContext.getContext().getFilesDir(), "plugins/" + record.contentId + "." + suffix);
    }

    /** 是否有插件在等待或下载中 */
    static boolean hasActive() {
        return !ACTIVE.isEmpty();
    }

    /** 插件是否在等待或下载中 */
    public static boolean isActive(String pluginId) {
        return ACTIVE.containsKey(pluginId);
    }

    /**
     * DOWNLOAD_PLUGIN排队下载（已在队列中的不重复）；DOWNLOAD_PLUGIN_PAUSE停下一个插件的下载，
     * DOWNLOAD_PLUGIN_ALL_PAUSE停下全部；DOWNLOAD_PLUGIN_DELETE停下并删去已下载的部分和任务记录
     */
    public static void handleRequest(HttpRequestType type, Bundle params, Handler handler) {
        // Missing params or downloadData make record null, so download, pause and delete do
        // nothing, while pause-all still flags every active task.
        BookRecord record = params == null ? null : (BookRecord) params.getSerializable("downloadData");
        PluginDownloader active = record == null ? null : ACTIVE.get(record.contentId);
        switch (type) {
        case DOWNLOAD_PLUGIN:
            // A request for an id already in ACTIVE is ignored, so a plugin is never queued twice;
            // the task is registered before submission, so isActive turns true at once.
            if (active == null && record != null) {
                PluginDownloader task = new PluginDownloader(record, params.getString("url"),
                        params.getString("file_suffix", "zip"), params.getString("UNZIP_PATH"), handler);
                ACTIVE.put(record.contentId, task);
                AppContext.setPluginValue(record.contentId, "status", String.valueOf(PluginStatus.WAITING.ordinal()));
                task.report(DownloadStatus.DOWNLOAD_WAIT);
                WORKER.execute(task);
            }
            break;
        case DOWNLOAD_PLUGIN_PAUSE:
            if (active != null) {
                active.stopped = true;
            }
            else if (record != null && AppContext.getPluginValue(record.contentId, "status") != null) {
                AppContext.setPluginValue(record.contentId, "status", String.valueOf(PluginStatus.PAUSE.ordinal()));
                report(handler, record, DownloadStatus.DOWNLOAD_PAUSE);
            }
            break;
        case DOWNLOAD_PLUGIN_ALL_PAUSE:
            for (PluginDownloader task : ACTIVE.values()) {
                task.stopped = true;
            }
            break;
        case DOWNLOAD_PLUGIN_DELETE:
            // Delete only flags a queued or running task, and the worker cleans up when run next
            // checks stopped; for an inactive plugin nothing is removed.
            if (active != null) {
                active.deleted = true;
                active.stopped = true;
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void run() {
        String id = record.contentId;
        try {
            // A task stopped while waiting never connects; the check after download also catches a
            // stop during the transfer.
            if (!stopped) {
                download();
            }
            if (stopped) {
                ACTIVE.remove(id);
                if (deleted) {
                    file.delete();
                    AppContext.removeDownloadTask(id);
                }
                else {
                    AppContext.setPluginValue(id, "status", String.valueOf(PluginStatus.PAUSE.ordinal()));
                    report(DownloadStatus.DOWNLOAD_PAUSE);
                }
                return;
            }
            // No unzip path means an apk, so the status becomes can-install and the file stays;
            // otherwise it is installing while the archive unzips.
            AppContext.setPluginValue(id, "status", String.valueOf(
                    (unzipPath == null ? PluginStatus.CAN_INSTALL : PluginStatus.INSTALLING).ordinal()));
            report(DownloadStatus.DOWNLOAD_FINISH);
            if (unzipPath == null) {
                ACTIVE.remove(id);
                notice(DownloadStatus.DOWNLOAD_FINISH);
                return;
            }
            // The archive is deleted and the task record removed whether or not unzip succeeded;
            // the outcome is sent as the text "true" or "false".
            boolean success = ZipUtils.unzip(file.getPath(), unzipPath, true);
            file.delete();
            AppContext.removeDownloadTask(id);
            ACTIVE.remove(id);
            Context context = AppContext.getContext();
            if (context != null) {
                Intent intent = new Intent("PLUGIN_UNZIP_COMPLETEDcom.mirotra.client");
                intent.putExtra("PLUGIN_ID_TAG", id);
                intent.putExtra("PLUGIN_IS_SUCCESS", String.valueOf(success));
                context.sendBroadcast(intent);
            }
            notice(success ? DownloadStatus.DOWNLOAD_FINISH : DownloadStatus.DOWNLOAD_FAIL);
        }
        catch (IOException | RuntimeException e) {
            Logger.error(TAG, "plugin " + id + " failed", e);
            ACTIVE.remove(id);
            AppContext.setPluginValue(id, "status", String.valueOf(PluginStatus.PAUSE.ordinal()));
            report(DownloadStatus.DOWNLOAD_FAIL);
            notice(DownloadStatus.DOWNLOAD_FAIL);
        }
    }

    /**
     * 从已下载的长度续传到完整，或到被停下
     */
    private void download() throws IOException {
        // The current file length is the resume point; a missing or empty file gives 0 and so
        // requests bytes=0-.
        long done = file.length();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Range", "bytes=" + done + "-");
            int code = conn.getResponseCode();
            // Only 200 and 206 are accepted; any other status throws and run handles it as a
            // failure.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("status " + code);
            }
            String range = conn.getHeaderField("Content-Range");
            // A 200, or a reply without Content-Range, carries the whole file, so the partial file
            // is dropped and counting restarts at 0 rather than appending a full copy after the
            // old bytes.
            if (code == HttpURLConnection.HTTP_OK || range == null) {
                done = 0;
                file.delete();
            }
            // With Content-Range the total is the text after '/', e.g. "bytes 1000-4999/5000"
            // gives 5000; otherwise it is Content-Length, which is -1 when unknown.
            long total = range != null ? Long.parseLong(range.substring(range.indexOf('/') + 1))
                    : conn.getContentLength();
            record.totalSize = String.valueOf(total);
            record.downloadedSize = (int) done;
            record.filePath = file.getPath();
            AppContext.setPluginValue(record.contentId, "downloadPath", record.filePath);
            AppContext.setPluginValue(record.contentId, "totalSize", record.totalSize);
            AppContext.setPluginValue(record.contentId, "status", String.valueOf(PluginStatus.DOWNLOADING.ordinal()));
            report(DownloadStatus.DOWNLOAD_STARTING);
            // The plugins directory is created before the file is opened in append mode, which
            // keeps resumed bytes after the existing ones.
            file.getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file, true);
            try {
                byte[] buffer = new byte[8192];
                long reported = done;
                for (int n = in.read(buffer); n != -1 && !stopped; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Progress is reported once at least 32768 bytes have arrived since the last
                    // report, e.g. with full 8192-byte reads every fourth buffer.
                    if (done - reported >= 32768) {
                        reported = done;
                        record.downloadedSize = (int) done;
                        report(DownloadStatus.DOWNLOAD_STARTING);
                    }
                }
            }
            finally {
                out.close();
                in.close();
            }
            record.downloadedSize = (int) done;
            // A stop leaves a short file without an error; otherwise fewer bytes than total means
            // the stream ended early, and with a total of -1 this check never fails.
            if (!stopped && done < total) {
                throw new IOException("incomplete " + done + "/" + total);
            }
        }
        finally {
            conn.disconnect();
        }
    }

    private void report(DownloadStatus status) {
        report(handler, record, status);
    }

    private static void report(Handler handler, BookRecord record, DownloadStatus status) {
        if (handler != null) {
            try {
                // Status is set on a clone rather than on the shared record, so each message
                // carries its own status value while the worker keeps updating the original.
                BookRecord copy = (BookRecord) record.clone();
                copy.status = status.ordinal();
                // what is the DOWNLOAD_PLUGIN ordinal for every status, arg1 the DownloadStatus
                // ordinal and arg2 always 0.
                handler.sendMessage(Message.obtain(handler, HttpRequestType.DOWNLOAD_PLUGIN.ordinal(), status.ordinal(), 0, copy));
            }
            catch (CloneNotSupportedException e) {
                Logger.error(TAG, "clone", e);
            }
        }
    }

    /** 状态栏通知：下载完成或失败 */
    private void notice(DownloadStatus status) {
        Context context = AppContext.getContext();
        if (context != null) {
            DownloadNotifier.showNotification(context, record, status.ordinal(), NotificationType.NOTIFICATION_DOWNLOAD_PLUGIN);
        }
    }
}
