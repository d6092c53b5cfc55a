/*
 * Runs after the login check started by NoteTabClickListener and loads the bookmark tab through
 * that listener's book. It sets mCurrentTab to 1 and shows loading while a bookmark request is
 * pending. Otherwise it takes the reader's bookmark list, turns an empty list into null, reverses
 * it and passes result type 68 to handleResult.
 */
package com.obletec.bplusc.reader;

import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.reader.book.BookReader;

final class NoteTabLoadTask extends LoginCallback {
    final NoteTabClickListener listener;

    NoteTabLoadTask(final NoteTabClickListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void execute() {
        listener.book.mCurrentTab = 1; // 当前是书签列表
        if (BookReader.getInstance() != null && BookReader.getInstance().isBookmarkRequestPending()) {
            listener.book.showLoading();// 处理状态
        } else {
            // mContext is cast to BookReader here, so this path expects the book to be hosted by
            // the reader.
            listener.book.mBookmarkList = ((BookReader) listener.book.mContext).getBookmarkList();
            if (listener.book.mBookmarkList != null && listener.book.mBookmarkList.size() == 0) {
                listener.book.mBookmarkList = null;
            }
            listener.book.reverseBookmarks(listener.book.mBookmarkList);
            listener.book.handleResult("0", 68, null);
        }
    }
}
