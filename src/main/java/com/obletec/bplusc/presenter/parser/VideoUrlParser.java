/*
 * Lists the video elements of a video-address reply as VideoUrlItem type/url pairs, in reply
 * order. A null root gives an empty list, and a missing attribute becomes null.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.result.DescriptionResult;

import java.util.ArrayList;

/**
 * 描述：视频地址应答的解析，按应答中的顺序列出各video元素
 */
public class VideoUrlParser {
    public ArrayList<VideoUrlItem> parse(DescriptionResult root) {
        ArrayList<VideoUrlItem> list = new ArrayList<VideoUrlItem>();
        if (root != null) {
            for (DescriptionResult video : root.getChildren("video")) {
                list.add(new VideoUrlItem(video.getAttribute("type"), video.getAttribute("url")));
            }
        }
        return list;
    }
}
