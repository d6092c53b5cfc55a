/*
 * Posted by MebObserver after the switch to online reading, and refreshes the reader's chapter
 * list info on the UI handler.
 */
package com.obletec.bplusc.reader.book;

final class MebOnlineSwitchTask implements Runnable {
    final MebObserver observer;

    MebOnlineSwitchTask(MebObserver mebObserver) {
        this.observer = mebObserver;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.observer.reader.updateChapterListInfo();
    }
}
