/*
 * Runs one bookmark sync at a time and ends it when the sync reports back. start stops any running
 * instance, registers a fresh one for the local bookmark update broadcast and starts the sync. A
 * broadcast that carries a type extra or a false result then calls stop, which cancels and
 * releases the sync and, if this instance is still the current one, unregisters it and clears
 * sInstance.
 */
package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 访客登录后从云端载入书架（云书签合并进本地，再下载缺的封面）的任务，同一时间一个（sInstance）；结果到了或stop时结束。
 * 账号登录时由登录自己的同步合并（BookshelfController.loadBookshelf）。
 * 主界面离开阅读页、切换用户时把它停下。
 */
public final class ShelfSyncManager extends BroadcastReceiver {
    /**
     * Set by start and cleared when the current instance stops; isRunning only checks it for null.
     */
    public static ShelfSyncManager sInstance;

    private final Context context;

    private final BookMarkSyncManager syncManager;

    private ShelfSyncManager(Context context) {
        // Uses the application context, so the receiver registration is not tied to the caller's
        // activity.
        this.context = context.getApplicationContext();
        syncManager = new BookMarkSyncManager(this.context);
    }

    /** 开始载入；在进行的先停下 */
    static synchronized void start(Context context) {
        if (sInstance != null) {
            sInstance.stop();
        }
        sInstance = new ShelfSyncManager(context);
        sInstance.context.registerReceiver(sInstance, new IntentFilter("action_localbookmark_update_datacom.mirotra.client"));
        sInstance.syncManager.startSync(2);
    }

    public static boolean isRunning() {
        return sInstance != null;
    }

    /** 停下：还没到的结果不再处理 */
    public synchronized void stop() {
        syncManager.cancel();
        syncManager.release();
        // Only the current instance unregisters and clears the field, so stopping a stale instance
        // leaves a newer one running.
        if (sInstance == this) {
            context.unregisterReceiver(this);
            sInstance = null;
        }
    }

    /** 同步的结果（带type，或result为false）到了 */
    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without a result extra counts as true, so without a type extra it leaves the
        // sync running; FolderCreateDialog's broadcast, with result true and no type, is one such
        // case.
        if (intent.hasExtra("type") || !intent.getBooleanExtra("result", true)) {
            stop();
        }
    }
}
