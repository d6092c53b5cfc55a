/*
 * A single entry point that routes by the HttpRequestType fixed at construction. Server requests
 * go through the AbsPresenter machinery, with the NativeRequest supplying the action, the
 * parameters and the message type. Image requests use a separate pool and a temp-file download.
 * Queue and plugin requests are handed straight to HttpDownloadQueue or PluginDownloader and never
 * call deliver. A running flag is raised when a server or image request starts and cleared by
 * deliver or cancel. obtainMessage builds a different message layout for GENERALIZATION_HTTP than
 * for the other types.
 */
package com.obletec.bplusc.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.database.form.ChapterData;
import com.obletec.bplusc.httpservice.download.AppContext;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.httpservice.download.HttpDownloadQueue;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.request.HttpRequestType;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.plugin.PluginDownloader;
import com.obletec.bplusc.presenter.model.BatchDownloadChapterInfo;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.batchDownloadFascicle;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.presenter.parser.BatchChapterParser;
import com.obletec.bplusc.presenter.result.DescriptionResult;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 描述：下载服务的请求，按请求类型分：
 * <ul>
 * <li>GENERALIZATION_HTTP：发往服务端的请求。参数reqInfo为请求本身（如订购）；没有时为downloadData的下载地址请求
 * （分册书为batchDownloadFascicle，否则downloadContent）。结果消息的what为请求类型号，arg2为结果码，数据中doc为
 * 应答，reqInfo为请求，description为应答中的内容简介；obj为应答，分册列表请求成功时为分册（ChapterData）列表。</li>
 * <li>DOWNLOAD_IMAGE_HTTP：把参数url的图片存到图片目录（StorageUtils.getImagesDir()加getCacheFileName(url)）。
 * 结果消息的what为1，arg1为结果码，数据中image_uri为地址，image_path为存放路径。</li>
 * <li>下载队列的请求（开始、分册、升级包、暂停、全部暂停、删除）：参数downloadData（及url）交给HttpDownloadQueue，
 * 下载进度送到handler，handler为null时送到DownloadContentController。开始下载的内容先记入下载表。</li>
 * <li>插件的请求（DOWNLOAD_PLUGIN、暂停、全部暂停、删除）：交给PluginDownloader，进度送到handler。</li>
 * </ul>
 */
public class DownloadPresenter extends AbsPresenter {
    private static final String TAG = "DownloadPresenter";

    /**
     * This pool is separate from the AbsPresenter workers and is used only for image saves.
     */
    private static final ExecutorService IMAGE_WORKERS = Executors.newCachedThreadPool();

    /**
     * This is fixed per instance, so one presenter serves only one kind of request.
     */
    private final HttpRequestType type;

    /**
     * Replaced on each GENERALIZATION_HTTP call. getRequestType, getAction and the result message
     * all read it.
     */
    private NativeRequest request;

    /**
     * Set in parseResult and read in obtainMessage. Both run on the same worker thread for a
     * single request.
     */
    private DescriptionResult doc;

    private String imageUrl;

    private String imagePath;

    /**
     * Raised when a request starts and cleared by deliver or cancel.
     */
    private volatile boolean running;

    public DownloadPresenter(Handler handler, HttpRequestType type) {
        this(handler, type, null);
    }

    /**
     * callback不为null时，结果交给它处理（在handler的线程上，handler为null时在主线程上）
     */
    public DownloadPresenter(Handler handler, HttpRequestType type, Handler.Callback callback) {
        // A callback is wrapped in a new Handler on the given handler's looper, or on the main
        // looper when the handler is null.
        super(callback == null ? handler
                : new Handler(handler == null ? Looper.getMainLooper() : handler.getLooper(), callback));
        this.type = type;
    }

    @Override
    public int getRequestType() {
        // Until a server request is set, the type's ordinal is used as the message 'what'.
        return request != null ? request.getRequestType() : type.ordinal();
    }

    @Override
    protected String getAction() {
        return request == null ? null : request.getAction();
    }

    @Override
    public void sendRequest(Bundle params) {
        switch (type) {
        case GENERALIZATION_HTTP:
            // params must not be null for this type.
            request = (NativeRequest) params.getSerializable("reqInfo");
            if (request == null) {
                BookRecord data = (BookRecord) params.getSerializable("downloadData");
                // A fascicle download asks for the list of parts. Any other downloadData asks for
                // a single content address.
                request = data.downloadType == HttpRequestType.DOWNLOAD_START_FASCICLE ? new batchDownloadFascicle(data)
                        : new downloadContent(HttpRequestType.GENERALIZATION_HTTP, null, data);
            }
            // Raised before sending. If the network is missing, the immediate -2 delivery clears
            // it again.
            running = true;
            super.sendRequest(request.getParams());
            break;
        case DOWNLOAD_IMAGE_HTTP:
            downloadImage(params.getString("url"));
            break;
        case DOWNLOAD_START:
        case DOWNLOAD_START_FASCICLE:
        case DOWNLOAD_UPDATE:
        case DOWNLOAD_PAUSE:
        case DOWNLOAD_ALL_PAUSE:
        case DOWNLOAD_DELETE:
            BookRecord data = params == null ? null : (BookRecord) params.getSerializable("downloadData");
            String url = params == null ? null : params.getString("url");
            DownloadContentController controller = DownloadContentController.getInstance(AppContext.getContext());
            // Only the two start types, with a content id present, add a row to the download
            // table.
            if (data != null && data.contentId != null
                    && (type == HttpRequestType.DOWNLOAD_START || type == HttpRequestType.DOWNLOAD_START_FASCICLE)) {
                controller.addDownloadRecord(data);
            }
            // An explicit url wins over the record's url. When both are missing, the url is null.
            HttpDownloadQueue.getInstance().handleRequest(
                    new downloadContent(type, url != null ? url : data == null ? null : data.url, data),
                    handler != null ? handler : controller.handler, AppContext.getContext());
            break;
        case DOWNLOAD_PLUGIN:
        case DOWNLOAD_PLUGIN_PAUSE:
        case DOWNLOAD_PLUGIN_ALL_PAUSE:
        case DOWNLOAD_PLUGIN_DELETE:
            PluginDownloader.handleRequest(type, params, handler);
            break;
        default:
            // An unsupported type only logs; no message is sent and running stays unchanged.
            Logger.warn(TAG, type + " is not a content download");
            break;
        }
    }

    /** 请求已发出、结果还没送到 */
    public boolean isRunning() {
        return running;
    }

    /** 丢弃尚未返回的结果 */
    public void cancel() {
        running = false;
        // This also mutes the base class, so any late result from a worker is dropped.
        release();
    }

    @Override
    protected void deliver(int code, Object result) {
        // Cleared even when the presenter is released, so isRunning is false after any result.
        running = false;
        super.deliver(code, result);
    }

    @Override
    protected Object parseResult(DescriptionResult root) {
        doc = root;
        // Only a successful fascicle reply (code "0") becomes a part list. doc still holds the
        // full root.
        if (request instanceof batchDownloadFascicle && "0".equals(root.getAttribute("code"))) {
            String contentId = ((batchDownloadFascicle) request).getmDownloadData().contentId;
            List<ChapterData> parts = new ArrayList<ChapterData>();
            for (BatchDownloadChapterInfo info : BatchChapterParser.parse(root)) {
                ChapterData part = new ChapterData();
                part.contentId = contentId;
                part.chapterId = info.getChapterId();
                part.chapterName = info.getChapterName();
                part.url = info.getUrl();
                part.fileSize = String.valueOf(info.getFileSize());
                // Each part starts in the waiting state with its size stored as text.
                part.status = DownloadStatus.DOWNLOAD_WAIT.ordinal();
                parts.add(part);
            }
            return parts;
        }
        return root;
    }

    @Override
    protected Message obtainMessage(int code, Object result) {
        Bundle data = new Bundle();
        Message msg;
        if (type == HttpRequestType.GENERALIZATION_HTTP) {
            // Unlike the base layout, the code goes in arg2 and arg1 is 0.
            msg = Message.obtain(handler, getRequestType(), 0, code, result);
            data.putSerializable("doc", doc);
            data.putSerializable("reqInfo", request);
            if (doc != null && doc.getChild("description") != null) {
                data.putString("description", doc.getChildText("description"));
            }
        }
        else {
            // The base layout puts the code in arg1. The image fields are null unless an image
            // request ran.
            msg = super.obtainMessage(code, result);
            data.putString("image_uri", imageUrl);
            data.putString("image_path", imagePath);
        }
        msg.setData(data);
        return msg;
    }

    private void downloadImage(final String url) {
        // A null url sends nothing and leaves running unchanged.
        if (url == null) {
            return;
        }
        imageUrl = url;
        // The network is checked before running is raised, so the -2 result arrives with running
        // already false.
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            deliver(-2, null);
            return;
        }
        running = true;
        IMAGE_WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                String path = StorageUtils.getImagesDir() + StorageUtils.getCacheFileName(url);
                try {
                    save(url, new File(path));
                    // Set only on success, before deliver, so the success message carries the
                    // path.
                    imagePath = path;
                    deliver(0, null);
                }
                catch (IOException | RuntimeException e) {
                    Logger.error(TAG, "image " + url + " failed", e);
                    deliver(-1, null);
                }
            }
        });
    }

    /**
     * 下载到临时文件，完整后改名，不完整的图片不会被当作缓存
     */
    private static void save(String url, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // The .part file sits next to the target, so the rename stays within one directory.
        File part = new File(file.getPath() + ".part");
        try {
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            // getResponseCode opens the connection. Any status other than 200 fails the save.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("status " + conn.getResponseCode());
            }
            // The mkdirs result is ignored; a failure shows up when the output stream is opened.
            file.getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
            }
            finally {
                out.close();
                in.close();
            }
            // A failed rename is reported as an IOException, which becomes a -1 result.
            if (!part.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
        }
        finally {
            // Always removed. After a successful rename the temp file no longer exists, so this
            // does nothing.
            part.delete();
            conn.disconnect();
        }
    }
}
