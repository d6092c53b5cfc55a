/*
 * Posted by MebObserver when the first page fails offline, and shows the reader's first-page
 * dialog.
 */
package com.obletec.bplusc.reader.book;

final class MebRetryTask implements Runnable {
    final MebObserver observer;

    MebRetryTask(MebObserver mebObserver) {
        this.observer = mebObserver;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.observer.reader.showFirstPageDialog();
    }
}
