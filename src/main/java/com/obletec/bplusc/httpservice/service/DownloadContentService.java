/*
 * Keeps downloads running after the main screen exits by staying alive as a started service that
 * listens for two broadcasts. onCreate registers one receiver for both the offline action and the
 * download-record action. The offline broadcast marks the main screen as gone and may stop the
 * service at once. After that, a download record with queueIdle set stops it. offlineRunning
 * follows onCreate and onDestroy, while isStopped follows onStartCommand and onDestroy.
 */
package com.obletec.bplusc.httpservice.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.obletec.bplusc.database.form.BookRecord;

/**
 * 描述：下载服务。主界面启动它，使下载在主界面退出后继续（离线下载）。主界面退出时广播
 * OFFLINE_DOWNLOAD_BROADCAST（OFFLINE_DOWNLOAD_FLAG为false时不再下载，服务随即停止）；之后下载队列空闲时
 * （下载记录广播中的queueIdle）服务停止。
 */
public class DownloadContentService extends Service
{
    static final String ACTION_OFFLINE = "OFFLINE_DOWNLOAD_BROADCASTcom.mirotra.client";

    /** 服务在运行（主界面再启动时据此保留下载中的记录） */
    public static volatile boolean offlineRunning = false;

    /** 服务已停止 */
    public static volatile boolean isStopped = true;

    /**
     * Set once the offline broadcast arrives. Until then, idle-queue records are ignored, so the
     * service does not stop while the main screen is still present.
     */
    private boolean mainExited;

    private final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (ACTION_OFFLINE.equals(intent.getAction()))
            {
                mainExited = true;
                // A missing extra counts as true, so only an explicit false stops the service
                // here. Otherwise it waits for an idle queue.
                if (!intent.getBooleanExtra("OFFLINE_DOWNLOAD_FLAG", true))
                {
                    stopSelf();
                }
                return;
            }
            BookRecord data = (BookRecord) intent.getSerializableExtra("downloadData");
            if (mainExited && data != null && data.queueIdle)
            {
                stopSelf();
            }
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();
        offlineRunning = true;
        IntentFilter filter = new IntentFilter(ACTION_OFFLINE);
        filter.addAction("CLIENT_DOWNLOAD_BROADCASTcom.mirotra.client");
        if (Build.VERSION.SDK_INT >= 33)
        {
            // API 33 added the export flag. NOT_EXPORTED keeps broadcasts from other apps out of
            // this receiver.
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        isStopped = false;
        // Not sticky, so after the process is killed the system does not restart the service.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
        offlineRunning = false;
        isStopped = true;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
