/*
 * Plays a video by handing the URL parameter to the system's viewer for video types, after
 * broadcasting a fixed action so that readers can pause reading aloud. The single shared instance
 * remembers the last URL that was handed off. When onNetworkChanged finds that URL is not a file
 * and the network is down, it shows one hint.
 */
package com.obletec.bplusc.reader.playmedia;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.mirotra.client.R;

import java.util.HashMap;

/**
 * 描述：视频播放。地址（参数URL）交给系统的视频播放界面，播放前广播PLAY_MEDIAPLAYER，各阅读界面收到后
 * 暂停朗读。播放网络视频时网络断开，提示用户检查网络。
 */
public final class PlayVideo {
    private static PlayVideo instance;

    private Context context;

    /** 最近一次交给播放界面的地址 */
    private String playingUrl;

    private PlayVideo() {
    }

    public static synchronized PlayVideo getInstance(Context context) {
        if (instance == null) {
            instance = new PlayVideo();
        }
        // Each call replaces the stored context, so toasts use the context from the latest call.
        instance.context = context;
        return instance;
    }

    /** 播放页面给出的视频，参数URL为地址 */
    public void startVideoPlayer(HashMap params) {
        startLocalVideoPlayer(context, params);
    }

    /** 在本机的播放界面播放参数URL的视频 */
    public void startLocalVideoPlayer(Context context, HashMap params) {
        this.context = context;
        String url = (String) params.get("URL");
        // Sent before the viewer starts, so the broadcast goes out even if no viewer is found.
        context.sendBroadcast(new Intent("PLAY_MEDIAPLAYER" + "com.mirotra.client"));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url == null ? "" : url), "video/*");
        try {
            context.startActivity(intent);
            // Recorded only when an activity started; when none is found the previous URL is kept.
            playingUrl = url;
        }
        catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.video_play_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /** 网络变化时调用：播放网络视频中断网则提示 */
    public void onNetworkChanged() {
        // Only non-file URLs need the network, and a null URL means nothing to warn about.
        if (playingUrl != null && !playingUrl.startsWith("file:") && !NetworkManager.getInstance().isNetworkAvailable()) {
            Toast.makeText(context, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
            // Cleared so the hint is shown once per playback.
            playingUrl = null;
        }
    }
}
