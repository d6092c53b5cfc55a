/*
 * Starts a single cleanup thread at minimum priority with the application context, so the cleanup
 * yields to the UI thread.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;

/**
 * 缓存管理：启动时在后台线程上清理一次缓存、图片和下载文件
 */
public final class CacheManager {
    public void init(Context context) {
        CacheCleanupThread thread = new CacheCleanupThread(this, context.getApplicationContext());
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }
}
