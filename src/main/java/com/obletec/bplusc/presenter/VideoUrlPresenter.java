/*
 * Maps request type 106 to getVideoUrl. The video elements are not parsed here, because
 * parseResult is not overridden.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

/**
 * 描述：取视频的播放地址（参数为页面给出的视频参数，videoId为视频编号）。应答为若干video元素，
 * 各带type（1为2G，2为其他移动网络，3为WLAN和4G）和url（经URL编码）属性。
 */
public class VideoUrlPresenter extends AbsPresenter {
    public static final int REQUEST_TYPE = 106;

    public VideoUrlPresenter(Handler handler) {
        super(handler);
    }

    @Override
    protected int getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    protected String getAction() {
        return "getVideoUrl";
    }
}
