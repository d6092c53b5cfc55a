/*
 * Sends a shelf download event to StatisticsUtil, with the content id and name as its value.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;

import com.obletec.bplusc.util.StatisticsUtil;

/**
 * 书架上的下载统计
 */
final class ShelfStatistics {
    private final Context context;

    ShelfStatistics(Context context) {
        this.context = context;
    }

    /** 记一次从书架下载内容 */
    void record(String contentId, String contentName) {
        // The value joins id and name with a bar; for example, id 42 and name Book give 42|Book.
        StatisticsUtil.onEvent(context, "bs_download", contentId + "|" + contentName);
    }
}
