/*
 * Runnable that, on a worker thread, calls LocalMainActivity.pauseDownloads with the
 * download-service state captured when the task was built.
 */
package com.obletec.bplusc.bookshelf;

/**
 * 描述：启动时在工作线程上做的事：上次退出时没有在后台继续下载（下载服务未运行）时，把未完成的下载
 * 置为暂停。
 */
final class InitTask implements Runnable {
    final LocalMainActivity activity;

    private final boolean downloadServiceRunning;

    InitTask(LocalMainActivity activity, boolean downloadServiceRunning) {
        this.activity = activity;
        this.downloadServiceRunning = downloadServiceRunning;
    }

    @Override
    public void run() {
        LocalMainActivity.pauseDownloads(activity, downloadServiceRunning);
    }
}
