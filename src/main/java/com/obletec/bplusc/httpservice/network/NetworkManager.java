/*
 * Reports the active network from ConnectivityManager and counts network requests still
 * outstanding. start registers a connectivity-change receiver once; it only logs the new type, and
 * release unregisters it. getNetworkType returns null without a connected network and WIFI for any
 * non-mobile type. For mobile it picks WAP or NET from the network's extra info. The pending count
 * is changed and read under the instance lock, and each requestStarted needs a matching
 * requestFinished before hasPendingRequest returns false again.
 */
package com.obletec.bplusc.httpservice.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;

/**
 * 描述：网络状态。start()后跟踪连接变化；同时记着正在进行的网络请求数。
 */
public final class NetworkManager {
    private static NetworkManager instance;

    private BroadcastReceiver receiver;

    private int pendingRequests;

    private NetworkManager() {
    }

    public static synchronized NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    /**
     * Null when no Context or ConnectivityManager is available.
     */
    private static NetworkInfo activeNetwork() {
        Context context = ErrorMessages.getContext();
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 开始跟踪连接变化
     */
    public void start() {
        Context context = ErrorMessages.getContext();
        // A second start, or one without a Context, does nothing.
        if (receiver != null || context == null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                Logger.debug("NetworkManager", "network changed, type=" + getNetworkType());
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void release() {
        if (receiver != null) {
            ErrorMessages.getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isAvailable();
    }

    public boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /**
     * 当前网络的种类，无网络时为null。移动网络的接入点名含wap时为MOBILE_WAP。
     */
    public static NetworkType getNetworkType() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return null;
        }
        // Any non-mobile connection, for example ethernet, is reported as WIFI.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.WIFI;
        }
        String apn = info.getExtraInfo();
        // Case is ignored: "cmwap" or "CMWAP" gives MOBILE_WAP, while "cmnet" or null gives
        // MOBILE_NET.
        return apn != null && apn.toLowerCase().contains("wap") ? NetworkType.MOBILE_WAP : NetworkType.MOBILE_NET;
    }

    /**
     * 是否有网络请求尚未返回
     */
    public synchronized boolean hasPendingRequest() {
        return pendingRequests > 0;
    }

    public synchronized void requestStarted() {
        pendingRequests++;
    }

    public synchronized void requestFinished() {
        pendingRequests--;
    }
}
