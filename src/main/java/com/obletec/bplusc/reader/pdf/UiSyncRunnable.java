/*
 * Runs on a worker thread to end the gallery's loading state on the UI thread, then runs the
 * activity's follow-up task.
 */
package com.obletec.bplusc.reader.pdf;

import java.util.concurrent.CountDownLatch;

final class UiSyncRunnable implements Runnable {
    final PDFMainActivity activity;

    UiSyncRunnable(PDFMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Waits until the posted task has run on the UI thread.
        CountDownLatch latch = new CountDownLatch(1);
        // The latch passed to ProgressDismissTask is handed on to the gallery's setLoading call.
        activity.uiHandler.post(new ProgressDismissTask(this, latch));
        try {
            latch.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // afterSyncTask runs on this same thread, only after the latch is released.
        activity.afterSyncTask.run();
    }
}
