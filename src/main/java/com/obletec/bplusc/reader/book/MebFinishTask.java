/*
 * Posted by MebObserver when the MEB file fails with type 100 and no network is available. It
 * shows the error for chapterIndex, which onError set to the result code, then finishes the
 * reader.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.dialog.ErrorDialogManager;

final class MebFinishTask implements Runnable {
    final MebObserver observer;

    MebFinishTask(MebObserver mebObserver) {
        this.observer = mebObserver;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ErrorDialogManager.getInstance(this.observer.reader.getApplicationContext()).showError(this.observer.reader.chapterIndex);
        this.observer.reader.finish();
    }
}
