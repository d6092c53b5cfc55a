/*
 * Posted by MebObserver when switching to online reading finds no chapter id. It shows a short
 * meb_file_error toast, then exits the reader.
 */
package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.mirotra.client.R;

final class MebFileErrorTask implements Runnable {
    final MebObserver observer;

    MebFileErrorTask(MebObserver mebObserver) {
        this.observer = mebObserver;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Toast.makeText(this.observer.reader.appContext, R.string.meb_file_error, 0).show();
        this.observer.reader.exitReader();
    }
}
