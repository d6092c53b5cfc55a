package com.obletec.bplusc.reader.pdf;

import java.util.concurrent.CountDownLatch;

/**
 * Runs on the UI thread: applies the target scale to the current page, then releases the waiting
 * BlockingUiRunnable.
 */
final class ZoomLatchTask implements Runnable {
    final BlockingUiRunnable runnable;
    private final CountDownLatch latch;

    ZoomLatchTask(BlockingUiRunnable runnable, CountDownLatch latch) {
        this.runnable = runnable;
        this.latch = latch;
    }

    @Override
    public final void run() {
        runnable.handler.activity.zoomCurrentPage();
        latch.countDown();
    }
}
