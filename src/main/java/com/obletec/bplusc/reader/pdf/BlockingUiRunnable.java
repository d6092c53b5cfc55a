/*
 * Blocks the calling thread until work posted to the activity's UI handler releases a latch, and
 * is the job the zoom button hands to runWithProgress.
 */
package com.obletec.bplusc.reader.pdf;

import java.util.concurrent.CountDownLatch;

final class BlockingUiRunnable implements Runnable {
    final ToolbarActionHandler handler;

    BlockingUiRunnable(ToolbarActionHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        // Waits until the posted task has run on the UI thread.
        CountDownLatch latch = new CountDownLatch(1);
        // The task gets the same one-count latch, so it is what can release the wait below; if the
        // latch is never counted down, await blocks forever.
        handler.activity.uiHandler.post(new ZoomLatchTask(this, latch));
        try {
            latch.await();
            return;
        } catch (InterruptedException e) {
            // Interruption is rethrown unchecked because run cannot throw checked exceptions.
            throw new RuntimeException(e);
        }
    }
}
