/*
 * Posted to the UI thread by UiSyncRunnable to turn off the page gallery's loading state, passing
 * on the latch its caller waits on.
 */
package com.obletec.bplusc.reader.pdf;

import java.util.concurrent.CountDownLatch;

final class ProgressDismissTask implements Runnable {
    final UiSyncRunnable sync;
    private final CountDownLatch latch;

    ProgressDismissTask(UiSyncRunnable sync, CountDownLatch latch) {
        this.sync = sync;
        this.latch = latch;
    }

    @Override
    public final void run() {
        // The latch goes to setLoading, so the gallery decides when the waiting thread is
        // released.
        sync.activity.pageGallery.setLoading(false, this.latch);
    }
}
