/*
 * Responds to the chapter-list broadcast only while the current activity is a BookReader. On the
 * chapter tab it reloads chapters. On the bookmark tab it shows loading while a bookmark request
 * is pending, or else takes, reverses and shows the reader's bookmark list. On the note tab it
 * shows loading while isNoteLoadedFlag is true, or refreshes notes if they were modified. Any
 * broadcast that passes the activity check is then reported, whatever its action.
 */
package com.obletec.bplusc.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;

/**
 * Reloads the open tab's list on the chapter list broadcast. mCurrentTab 0 is chapters, 1
 * bookmarks, 2 notes.
 */
final class ChapterListReceiver extends BroadcastReceiver {
    final ChapterListViewBook book;

    ChapterListReceiver(final ChapterListViewBook book) {
        super();
        this.book = book;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (CMActivity.getCurrentActivity() == null
                || !(CMActivity.getCurrentActivity() instanceof BookReader)) {
            Logger.info("ChapterListViewBook", "current activity is not bookreader!");
            return;
        }
        String action = intent.getAction();
        Logger.info("", "onReceive() action = " + action);
        // The action is compared ignoring case; other actions skip the switch but still reach the
        // report below.
        if ("CHAPTER_LIST_PAGEcom.mirotra.client".equalsIgnoreCase(action)) {
            Logger.info("", "mTabFlag = " + book.mCurrentTab);
            switch (book.mCurrentTab) {
            case 0: // 章节列表
                book.loadChapters();
                break;
            case 1: // 书签列表
                if (BookReader.getInstance() != null && BookReader.getInstance().isBookmarkRequestPending()) {
                    book.showLoading();
                } else {
                    // mContext is cast to BookReader here, so this branch expects the book to be
                    // hosted by the reader.
                    book.mBookmarkList = ((BookReader) book.mContext).getBookmarkList();
                    // An empty bookmark list becomes null, so reverseBookmarks gets one "none"
                    // value.
                    if (book.mBookmarkList != null && book.mBookmarkList.size() == 0) {
                        book.mBookmarkList = null;
                    }
                    book.reverseBookmarks(book.mBookmarkList);
                    // Result code "0" with type 68 is the same call NoteTabLoadTask makes after
                    // loading bookmarks.
                    book.handleResult("0", 68, null);
                }
                break;
            case 2: // 笔记列表
                if (BookReader.getInstance() != null && BookReader.getInstance().isNoteLoadedFlag()) {
                    book.showLoading();
                } else {
                    // With the flag off and the notes unchanged, nothing happens on this tab.
                    if (BookReader.getInstance() != null && BookReader.getInstance().isNotesModified()) {
                        book.refreshNotes("0");
                    }
                }
                break;
            default:
                break;
            }
        }

        // Logged with error code base plus 9 and the current tab.
        String events = AppConstants.ERROR_CODE_PREFIX
                + (AppConstants.ERROR_CODE_BASE + 9);
        ErrorReporter.getInstance().report(book.mContext,
                new ErrorInfo("Service", events),
                "ChapterListViewBook mReceiver() entered: mTabFlag =" + book.mCurrentTab);
    }
}
