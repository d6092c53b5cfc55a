/*
 * Runs three cleaners in turn on its own thread (general cache, images, then files) and then drops
 * the context reference, so the finished thread no longer holds it.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;

import com.obletec.bplusc.cache.CacheCleaner;

/**
 * 缓存清理
 */
final class CacheCleanupThread extends Thread {
    final CacheManager cacheManager;
    private Context context;
	public CacheCleanupThread(CacheManager cacheManager, Context context)
	{
		this.cacheManager = cacheManager;
		this.context = context;
	}
	public final void run() {
	    new CacheCleaner(context).clean();
	    new ImageCacheCleaner(context).clean();
	    new FileCacheCleaner(context).clean();
	    context = null;
	}
}
