/*
 * Drives content downloads from the UI side. startDownload sends one GENERALIZATION_HTTP request
 * per record through a new DownloadPresenter. Replies reach the main-thread handler:
 * DownloadResultHandler sees them first, and what it does not consume falls through to
 * onDownloadUpdate. Download-queue progress updates the download table, sends a broadcast and
 * refreshes the status-bar notification. The singleton's fields keep only the latest request, so
 * each new record overwrites the previous one, and dialogs and toasts use sContext.
 */
package com.obletec.bplusc.httpservice.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.database.DownloadDb;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.database.form.ChapterData;
import com.obletec.bplusc.httpservice.download.AppContext;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.httpservice.network.NetworkType;
import com.obletec.bplusc.httpservice.request.HttpRequestType;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.presenter.DownloadPresenter;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.presenter.result.DescriptionResult;
import com.obletec.bplusc.reader.recentlyread.DownloadNotifier;
import com.obletec.bplusc.reader.recentlyread.NotificationType;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.StringUtils;
import com.mirotra.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 描述：内容下载的流程。startDownload为每项内容向服务端要下载地址（DownloadPresenter，GENERALIZATION_HTTP）；
 * 应答由DownloadResultHandler处理：得到地址后交给下载队列，未订购时经handleOrderResult让用户确认订购（订购由
 * 服务端决定）。下载队列的进度也送到handler，更新下载表和状态栏通知，并以广播
 * CLIENT_DOWNLOAD_BROADCASTcom.mirotra.client（downloadData，db_type：1新增，2更新）告知。
 */
public final class DownloadContentController
{
    /** 下载记录变化的广播 */
    static final String ACTION_DOWNLOAD = "CLIENT_DOWNLOAD_BROADCASTcom.mirotra.client";

    /** 提示、对话框用的Context，取最近一个界面 */
    static Context sContext;

    /**
     * Created by the first getInstance call.
     */
    private static DownloadContentController instance;

    /** 是否有下载在进行（状态栏通知设置） */
    static volatile boolean downloading;

    /** 离线下载的结果接收者 */
    interface OfflineDownloadListener
    {
        /**
         * Called from onOfflineDowloadCallback only when a listener is set.
         */
        void onOfflineDownload(BookRecord data, boolean success);
    }

    final DownloadDb bookDao = DownloadDb.getInstance();

    /**
     * Also given to the presenter for background requests, so those replies reach it directly.
     */
    final Handler.Callback callback = new DownloadResultHandler(this);

    /** 服务端应答先由callback处理，未处理的（下载队列的进度）由onDownloadUpdate处理 */
    public final Handler handler = new Handler(Looper.getMainLooper(), callback)
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Reached only when the callback returns false for a message.
            onDownloadUpdate(msg);
        }
    };

    /** 重新登录后重发出错的请求 */
    final LoginCallback loginListener = new LoginCallback()
    {
        @Override
        public void execute()
        {
            // Resends only if the last presenter's type equals lastMessageType.
            resend(lastMessageType);
        }
    };

    /**
     * The request type that the login callback passes to resend.
     */
    int lastMessageType;

    /**
     * Taken from IS_PRESET; when true, no progress dialog is shown and send passes callback to the
     * presenter.
     */
    boolean fromBackground;

    boolean isFlexible;

    /**
     * The latest record; read by resumeDownload, onSubscribeSuccess and order, and cleared by
     * clearBatchState.
     */
    BookRecord downloadData;

    /**
     * Sent as contentId in order requests.
     */
    String contentId;

    String contentType;

    /**
     * Set to the product name when an order is sent.
     */
    String fascicleName;

    /**
     * Network at the start of a batch chapter download.
     */
    NetworkType networkType;

    /**
     * The presenter checked by resend; removeCurrentTask clears only currentTask, so presenter
     * stays.
     */
    DownloadPresenter presenter;

    DownloadPresenter currentTask;

    /**
     * The last bundle sent, reused unchanged by resend.
     */
    Bundle requestBundle;

    OfflineDownloadListener offlineListener;

    private ProgressDialog progressDialog;

    private DownloadContentController()
    {
    }

    /**
     * context为界面时记下，作提示和对话框之用
     */
    public static synchronized DownloadContentController getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new DownloadContentController();
        }
        // Only an Activity replaces a stored context. A Service context arriving after an Activity
        // leaves the Activity in place, though any context fills an empty slot.
        if (context instanceof Activity || sContext == null)
        {
            sContext = context;
        }
        return instance;
    }

    public static void setDownloading(boolean isDownloading)
    {
        downloading = isDownloading;
    }

    /**
     * 由页面或阅读器给的参数（contentID、contentName、contentType、chapterID、chargeMode、authorName、bigLogo、
     * description、URL）建下载记录；type为1时单本，2时批量
     */
    public static BookRecord buildContent(HashMap params, int type)
    {
        // Each parameter is cast to String, so a non-String value throws. title copies the name
        // and status starts at WAIT.
        BookRecord record = new BookRecord();
        record.contentId = (String) params.get("contentID");
        record.contentName = (String) params.get("contentName");
        record.title = record.contentName;
        record.contentType = (String) params.get("contentType");
        record.chapterId = (String) params.get("chapterID");
        record.chargeMode = (String) params.get("chargeMode");
        record.authorName = (String) params.get("authorName");
        record.coverUrl = (String) params.get("bigLogo");
        record.description = (String) params.get("description");
        record.sourceUrl = (String) params.get("URL");
        record.operationType = type;
        record.status = DownloadStatus.DOWNLOAD_WAIT.ordinal();
        return record;
    }

    /**
     * 开始下载：datas为下载记录，DownloadType为2时是分册书；imageUrl为封面，contentType为内容类型，
     * IS_PRESET为true时在后台进行
     */
    public void startDownload(Bundle bundle)
    {
        ArrayList datas = (ArrayList) bundle.getSerializable("datas");
        // A missing or empty list sends nothing and shows no dialog.
        if (datas == null || datas.isEmpty())
        {
            return;
        }
        String imageUrl = bundle.getString("imageUrl");
        contentType = bundle.getString("contentType");
        fromBackground = bundle.getBoolean("IS_PRESET");
        isFlexible = bundle.getBoolean("isFlexible");
        if (!fromBackground)
        {
            showProgress();
        }
        for (Object item : datas)
        {
            BookRecord record = (BookRecord) item;
            // The bundle's cover fills only records without their own.
            if (record.coverUrl == null)
            {
                record.coverUrl = imageUrl;
            }
            // DownloadType defaults to 1; a value of 2 marks every record as a fascicle download.
            if (bundle.getInt("DownloadType", 1) == 2)
            {
                record.downloadType = HttpRequestType.DOWNLOAD_START_FASCICLE;
            }
            // Each pass overwrites these fields, so after three records they describe the third.
            downloadData = record;
            contentId = record.contentId;
            requestBundle = new Bundle();
            requestBundle.putSerializable("downloadData", record);
            send(requestBundle);
        }
    }

    /** 向服务端发出requestBundle所述的请求 */
    private void send(Bundle bundle)
    {
        // Each call replaces both presenter and currentTask.
        presenter = new DownloadPresenter(handler, HttpRequestType.GENERALIZATION_HTTP, fromBackground ? callback : null);
        currentTask = presenter;
        presenter.sendRequest(bundle);
    }

    /**
     * 重发上一个出错的请求（类型为what时）
     */
    void resend(int what)
    {
        // The reused bundle is whatever was sent last, so after order it re-sends the order.
        if (presenter != null && requestBundle != null && presenter.getRequestType() == what)
        {
            showProgress();
            send(requestBundle);
        }
    }

    /**
     * 下载中或等待中的内容
     */
    boolean isDownloading(String id, String resourceName, int type)
    {
        BookRecord stored = bookDao.findByContentId(id);
        // True when the stored record for id is WAIT or STARTING; no stored record gives false.
        return stored != null && (stored.status == DownloadStatus.DOWNLOAD_WAIT.ordinal()
                || stored.status == DownloadStatus.DOWNLOAD_STARTING.ordinal());
    }

    /** 新增（已有时更新）下载记录，连同分册 */
    public void addDownloadRecord(BookRecord data)
    {
        // Inserts or updates by content_id, and both paths broadcast db_type 1.
        if (bookDao.findByContentId(data.contentId) == null)
        {
            bookDao.insert(data);
        }
        else
        {
            bookDao.update(downloadValues(data), "content_id=?", new String[] { data.contentId });
        }
        saveFascicles(data);
        broadcast(data, 1);
    }

    /** 更新已有的下载记录，连同分册 */
    void updateDownloadRecord(BookRecord data)
    {
        // When no row matches, nothing is saved and no broadcast goes out, so a deleted record is
        // not written back.
        if (bookDao.update(downloadValues(data), "content_id=?", new String[] { data.contentId }) > 0)
        {
            saveFascicles(data);
            broadcast(data, 2);
        }
    }

    private void saveFascicles(BookRecord data)
    {
        // Only a non-empty fascicle list is written.
        if (!data.fascicleList.isEmpty())
        {
            bookDao.saveFascicles(data);
        }
    }

    private static ContentValues downloadValues(BookRecord data)
    {
        ContentValues values = new ContentValues();
        // The type column holds the status ordinal.
        values.put("type", data.status);
        values.put("size", data.totalSize);
        values.put("uri", data.url);
        values.put("path", data.filePath);
        values.put("download_size", data.downloadedSize);
        values.put("speed", data.speed);
        values.put("content_type", data.contentType);
        return values;
    }

    private static void broadcast(BookRecord data, int dbType)
    {
        Context context = AppContext.getContext();
        // Without a Context no broadcast is sent.
        if (context != null)
        {
            Intent intent = new Intent(ACTION_DOWNLOAD);
            intent.putExtra("downloadData", data);
            intent.putExtra("db_type", dbType);
            context.sendBroadcast(intent);
        }
    }

    /**
     * 下载队列的进度：更新下载表（已删除的记录不再写回）和状态栏通知
     */
    void onDownloadUpdate(Message msg)
    {
        Object item = msg.getData().getSerializable("download");
        // Messages without a downloadContent payload are ignored.
        if (!(item instanceof downloadContent))
        {
            return;
        }
        downloadContent content = (downloadContent) item;
        BookRecord data = content.getmDownloadData();
        HttpRequestType type = content.getRequestMsgType();
        // Update downloads and records without a contentId never reach the table.
        if (data == null || data.contentId == null || type == HttpRequestType.DOWNLOAD_UPDATE)
        {
            return;
        }
        // A delete only cancels the notification and writes nothing.
        if (type == HttpRequestType.DOWNLOAD_DELETE)
        {
            DownloadNotifier.cancelNotification(AppContext.getContext(), NotificationType.NOTIFICATION_DOWNLOAD.ordinal());
            return;
        }
        updateDownloadRecord(data);
        DownloadNotifier.updateDownloadNotification(AppContext.getContext(), data, data.status,
                NotificationType.NOTIFICATION_DOWNLOAD);
    }

    /**
     * 分册列表到达：逐册下载
     */
    void startFascicleDownload(List<ChapterData> chapterList, BookRecord data)
    {
        long total = 0;
        for (ChapterData part : chapterList)
        {
            // Sizes parse with a 0 default. total += double truncates on each step, so "1.5" and
            // "2.5" give 1, then 3.
            total += StringUtils.parseDouble(part.fileSize, 0);
        }
        data.fascicleList = new ArrayList<ChapterData>(chapterList);
        // The URL is cleared because fascicle downloads resolve a URL per part.
        data.url = null;
        data.totalSize = String.valueOf(total);
        data.downloadType = HttpRequestType.DOWNLOAD_START_FASCICLE;
        data.status = DownloadStatus.DOWNLOAD_WAIT.ordinal();
        downloadData = data;
        startQueue(HttpRequestType.DOWNLOAD_START_FASCICLE, data);
    }

    /**
     * 订购后继续暂停了的下载
     */
    void resumeDownload()
    {
        if (downloadData != null)
        {
            // An empty fascicle list resumes as a whole download; otherwise part by part.
            startQueue(downloadData.fascicleList.isEmpty() ? HttpRequestType.DOWNLOAD_START
                    : HttpRequestType.DOWNLOAD_START_FASCICLE, downloadData);
        }
    }

    private void startQueue(HttpRequestType type, BookRecord data)
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable("downloadData", data);
        // This presenter is not stored, so resend never repeats queue starts.
        new DownloadPresenter(handler, type).sendRequest(bundle);
    }

    /**
     * 订阅成功：重新要下载地址
     */
    void onSubscribeSuccess()
    {
        // Asks for the download URL again using the current record.
        if (downloadData != null)
        {
            requestBundle = new Bundle();
            requestBundle.putSerializable("downloadData", downloadData);
            send(requestBundle);
        }
    }

    /** 批量章节下载开始：记下此时的网络 */
    void onBatchDlChapterStart()
    {
        networkType = AppContext.getNetworkType();
    }

    /** 批量应答到达后，单本下载的记录不再适用 */
    void clearBatchState()
    {
        downloadData = null;
    }

    void onOfflineDowloadCallback(BookRecord data, boolean success)
    {
        if (offlineListener != null)
        {
            offlineListener.onOfflineDownload(data, success);
        }
    }

    void removeCurrentTask()
    {
        currentTask = null;
    }

    /**
     * 未订购：应答带product（id、name、price、orderType）时请用户确认订购，确认后发出订购请求（类型为orderType：
     * 8整本、9章节、11分册），是否订购成功由服务端决定
     */
    boolean handleOrderResult(int type, Object result)
    {
        // The progress dialog is closed before any toast or confirm dialog appears.
        dismissProgress();
        DescriptionResult root = result instanceof DescriptionResult ? (DescriptionResult) result : null;
        final DescriptionResult product = root == null ? null : root.getChild("product");
        String message = root == null ? null : ErrorMessages.getMessage(root.getAttribute("code"));
        // Without a product or a live Activity only the message is toasted, if there is one; true
        // is returned in every case.
        if (product == null || !(sContext instanceof Activity) || ((Activity) sContext).isFinishing())
        {
            if (message != null && sContext != null)
            {
                Toast.makeText(sContext, message, Toast.LENGTH_LONG).show();
            }
            return true;
        }
        // The price goes into the order_price string.
        String price = sContext.getString(R.string.order_price, product.getAttribute("price"));
        new AlertDialog.Builder(sContext).setTitle(product.getAttribute("name"))
                .setMessage(message == null ? price : message + "\n" + price)
                .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        order(product);
                    }
                }).setNegativeButton(R.string.button_cancel, null).show();
        return true;
    }

    private void order(DescriptionResult product)
    {
        fascicleName = product.getAttribute("name");
        // The parseInt call gets 8 as its second argument. chapterId is null when there is no
        // current record.
        NativeRequest request = new NativeRequest(StringUtils.parseInt(product.getAttribute("orderType"), 8), "order")
                .put("productId", product.getAttribute("id")).put("contentId", contentId)
                .put("chapterId", downloadData == null ? null : downloadData.chapterId);
        requestBundle = new Bundle();
        // This replaces requestBundle, so a resend after login repeats the order.
        requestBundle.putSerializable("reqInfo", request);
        showProgress();
        send(requestBundle);
    }

    private void showProgress()
    {
        // Shows only for a live Activity with no dialog already showing; the dialog can be
        // cancelled.
        if (sContext instanceof Activity && !((Activity) sContext).isFinishing()
                && (progressDialog == null || !progressDialog.isShowing()))
        {
            progressDialog = ProgressDialog.show(sContext, null,
                    sContext.getString(R.string.boutique_reserve_progress_info), true, true);
        }
    }

    void dismissProgress()
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing.
        progressDialog = null;
    }
}
