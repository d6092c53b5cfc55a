/*
 * Immutable pair of a video's network type and its play address, both kept exactly as the server
 * sent them.
 */
package com.obletec.bplusc.presenter.parser;

/**
 * 描述：视频的一个播放地址：适用的网络类型和（URL编码的）地址
 */
public class VideoUrlItem {
    private final String type;

    private final String url;

    public VideoUrlItem(String type, String url) {
        this.type = type;
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
