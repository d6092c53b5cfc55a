/*
 * Receives MEB loading events for the reader. onError drops errors for pending chapter requests
 * and may ask to retry when the first page fails offline. Otherwise it switches the reader to
 * online reading if a network exists, releasing offline caches and starting a fresh fetch, or it
 * closes the reader. Work that touches the UI is posted to uiHandler as MebRetryTask,
 * MebFileErrorTask, MebOnlineSwitchTask or MebFinishTask. onDataLoaded feeds offline pages into
 * the chapter info or, once online, refreshes the download state.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.database.BookMarkDbManager;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.meb.listener.MebListener;
import com.obletec.bplusc.reader.page.PageData;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;

final class MebObserver implements MebListener {
    final BookReader reader;

    MebObserver(BookReader bookReader) {
        this.reader = bookReader;
    }

    @Override // com.obletec.bplusc.meb.listener.MebListener
    public final void onError(int resultCode, int type, String chapterId) {
        // Errors are ignored while isBookmarkBusy is set or once bookSource is ONLINE, so an error
        // after the switch does nothing.
        if (!this.reader.isBookmarkBusy && this.reader.bookSource != BookSourceType.ONLINE) {
            // For type 101 or 102, the chapter is only removed from the pending request list and
            // no error is reported.
            if (type == 101 || type == 102) {
                if (this.reader.dataRequestChapterIds != null && this.reader.dataRequestChapterIds.size() > 0) {
                    this.reader.dataRequestChapterIds.remove(chapterId);
                }
                return;
            } else if (!this.reader.firstPageShown && resultCode == 102) {
                this.reader.isChapterChanging = true;
                if (!NetworkManager.getInstance().isNetworkAvailable()) {
                    this.reader.isChapterChanging = false;
                    this.reader.uiHandler.post(new MebRetryTask(this));
                    return;
                }
            }
            if (this.reader.dataRequestChapterIds != null) {
                this.reader.dataRequestChapterIds.clear();
            }
            // chapterIndex keeps the result code; MebFinishTask later passes it to the error
            // dialog.
            this.reader.chapterIndex = resultCode;
            Logger.debug(this.reader.logTag, "can't read meb, result code: " + resultCode);
            // The local MEB file can't be read; fall back to online reading when a network is available.
            if (NetworkManager.getInstance().isNetworkAvailable()) {
                this.reader.chapterLoader.stop();
                Logger.debug(this.reader.logTag, "turn to online read");
                // Once bookSource is ONLINE, the first check ignores any further onError calls.
                this.reader.bookSource = BookSourceType.ONLINE;
                if (this.reader.cachedPages != null) {
                    this.reader.cachedPages.clear();
                }
                if (this.reader.chapterAdapter != null) {
                    this.reader.chapterAdapter.bindSource(this.reader.bookSource, null);
                }
                if (type == 100) {
                    // A target chapter that is already set is kept; the failing chapterId is used
                    // only when none is set.
                    if (this.reader.toDisplayChapterId == null) {
                        this.reader.toDisplayChapterId = chapterId;
                    }
                    if (chapterId == null) {
                        this.reader.uiHandler.post(new MebFileErrorTask(this));
                        return;
                    }
                    if (this.reader.prevChapterCache != null) {
                        this.reader.prevChapterCache.release();
                        this.reader.onChapterCacheCleared();
                    }
                    if (this.reader.nextChapterCache != null) {
                        this.reader.nextChapterCache.release();
                        this.reader.onPreloadCacheCleared();
                    }
                    this.reader.uiHandler.post(new MebOnlineSwitchTask(this));
                    // The failing chapter's info moves to nextChapterInfo, and chapterInfo2 is
                    // cleared before startDataFetching runs.
                    this.reader.nextChapterInfo = this.reader.chapterInfo2;
                    this.reader.chapterInfo2 = null;
                    this.reader.startDataFetching();
                }
            } else if (type == 100) {
                this.reader.uiHandler.post(new MebFinishTask(this));
            }
            // The code is the module code's digits followed by the sum ERROR_CODE_BASE + 11. With
            // a module code of 5 and a base of 100, the code is "5111".
            String errorCode = new StringBuilder(String.valueOf(AppConstants.ERROR_MODULE_CODE))
                    .append(AppConstants.ERROR_CODE_BASE + 11).toString();
            String errorMessage = "BookReader.mMebObserver.handlerError() entered: resultCode= " + resultCode
                    + " type= " + type + " chapterId= " + chapterId;
            ErrorReporter.getInstance().report(this.reader.appContext, new ErrorInfo("Service", errorCode), errorMessage);
        }
    }

    @Override // com.obletec.bplusc.meb.listener.MebListener
    public final void onDataLoaded(Object data, int index) {
        // Events are ignored while loadState is EStop or EInit.
        if (this.reader.loadState != ReaderLoadState.EStop && this.reader.loadState != ReaderLoadState.EInit) {
            if (this.reader.bookSource == BookSourceType.ONLINE) {
                this.reader.updateDownloadAttribute();
                // An online page refreshes the download state only if this book is in
                // BookMarkDbManager or bookNoteList.
                if (BookMarkDbManager.getInstance().contains(this.reader.contentId) || (this.reader.bookNoteList != null && this.reader.contentId != null && this.reader.bookNoteList.contains(this.reader.contentId))) {
                    // Both branches return, so online pages never reach updateOfflineChapterInfo.
                    this.reader.addToBookShelf(false);
                    return;
                }
                return;
            }
            // data must be a PageData here; the cast throws otherwise.
            BookReader.updateOfflineChapterInfo(this.reader, (PageData) data, index);
        }
    }
}
