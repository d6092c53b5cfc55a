/*
 * Runs the local part of a sync off the main thread, taking the branch from the manager's syncType
 * when run executes. Type 1 saves recent reads and inserts the server bookmarks into the bookshelf
 * database without merging. Types 2 and 3 merge them through LocalBookMarkSyncUtil, save recent
 * reads and broadcast success. Type 2 then starts downloads of covers for bookshelf entries, and
 * their replies go to the manager's handler, which broadcasts a shelf image update.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Bundle;

import com.obletec.bplusc.database.BookMarkDbManager;
import com.obletec.bplusc.database.form.BookMarkItem;
import com.obletec.bplusc.database.form.BookMarkList;
import com.obletec.bplusc.httpservice.request.HttpRequestType;
import com.obletec.bplusc.presenter.DownloadPresenter;
import com.obletec.bplusc.recentlyread.RecentReadSaver;
import com.obletec.bplusc.util.FileExistUtils;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtils;
import com.obletec.bplusc.util.StringUtils;

final class BookMarkSyncThread extends Thread {
    final BookMarkSyncManager syncManager;
    private final RecentReadSaver recentReadSaver;
    private final BookMarkList recentReadBookMarks;
    private final BookMarkDbManager bookShelfDb;
    private final BookMarkList userBookMarks;

    BookMarkSyncThread(BookMarkSyncManager syncManager, RecentReadSaver recentReadSaver, BookMarkList recentReadBookMarks,
            BookMarkDbManager bookShelfDb, BookMarkList userBookMarks) {

        this.syncManager = syncManager;
        this.recentReadSaver = recentReadSaver;
        this.recentReadBookMarks = recentReadBookMarks;
        this.bookShelfDb = bookShelfDb;
        this.userBookMarks = userBookMarks;
    }

    @Override
    public final void run() {
        // syncType is read from the shared manager at this point, so a startSync call made before
        // the thread gets here changes the branch taken.
        switch (syncManager.syncType) {
            case 1:
                recentReadSaver.save(recentReadBookMarks);
                bookShelfDb.insertAll(userBookMarks);
                syncManager.sendResultBroadcast(true, 1);
                break;
            case 2:
                Logger.debug("xr", "[LocalBookMarkSynchronizer] handleBookMark TYPE_LOCAL_SYNCHRONIZE");
                syncManager.syncUtil.syncBookMarks(userBookMarks);
                recentReadSaver.save(recentReadBookMarks);
                // Success is broadcast before any cover download starts, so this broadcast does
                // not mean the images have arrived.
                syncManager.sendResultBroadcast(true, 2);
                // 下载书架上尚未缓存的封面图片
                BookMarkList bookMarkList = BookMarkDbManager.getInstance().queryAll();
                int size = bookMarkList.size();
                if (bookMarkList == null || size <= 0) {
                    break;
                }
                for (int i = 0; i < size; i++) {
                    BookMarkItem bookMarkItem = (BookMarkItem) bookMarkList.get(i);
                    String imageUrl = null;
                    // The large cover is preferred. The small cover is used only when the large
                    // one is empty, and entries with neither are skipped.
                    if (!StringUtils.isEmpty(bookMarkItem.coverUrl)) {
                        imageUrl = bookMarkItem.coverUrl;
                    } else if (!StringUtils.isEmpty(bookMarkItem.smallCoverUrl)) {
                        imageUrl = bookMarkItem.smallCoverUrl;
                    }
                    if (!StringUtils.isEmpty(imageUrl)) {
                        // The cache path is the images directory followed directly by the cache
                        // file name derived from the URL; no separator is added here.
                        StringBuilder sBuilder = new StringBuilder(String.valueOf(StorageUtils.getImagesDir()));
                        sBuilder.append(StorageUtils.getCacheFileName(imageUrl));
                        String path = sBuilder.toString();
                        if (FileExistUtils.exists(path)) {
                            break;
                        }
                        // The manager holds only one image task, so any earlier one is released
                        // before the next is created.
                        if (syncManager.imageTask != null) {
                            syncManager.imageTask.release();
                            syncManager.imageTask = null;
                        }
                        // Built with the manager's handler, so the download reply arrives there as
                        // a message.
                        syncManager.imageTask = new DownloadPresenter(syncManager.handler,
                                HttpRequestType.DOWNLOAD_IMAGE_HTTP);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", imageUrl);
                        syncManager.imageTask.sendRequest(bundle);
                    }
                }
                break;
            case 3:
                Logger.debug("xr", "[LocalBookMarkSynchronizer] handleBookMark TYPE_BOTH_SYNCHRONIZE");
                syncManager.syncUtil.syncBookMarks(userBookMarks);
                recentReadSaver.save(recentReadBookMarks);
                syncManager.sendResultBroadcast(true, 3);
                break;
            default:
                break;
        }
        super.run();
    }
}
