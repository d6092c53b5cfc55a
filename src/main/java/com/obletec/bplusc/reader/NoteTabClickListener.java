/*
 * Opens the bookmark tab (mCurrentTab 1) when the host is not a BookReader or its chapter list is
 * ready. Inside a BookReader it logs a statistic. When offline with no bookmarks held, it stops
 * with a toast. Otherwise it sets the tab, starts the login check with NoteTabLoadTask to load the
 * bookmarks, restyles the title bar line, and hides the chapter layout and page bar.
 */
package com.obletec.bplusc.reader;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.util.ErrorMessages;
import com.mirotra.client.R;

final class NoteTabClickListener implements View.OnClickListener {
    final ChapterListViewBook book;

    NoteTabClickListener(final ChapterListViewBook book) {
        this.book = book;
    }

    @Override
    public void onClick(View view) {
        if (book.mContext == null || !(book.mContext instanceof BookReader)
                || ((BookReader) book.mContext).isChapterListReady()) {
            // 加入阅读统计
            if (book.mContext != null && book.mContext instanceof BookReader) {
                book.logStatistics("book_list_clickMark", "");
            }

            // 如果没有网络加载本地错误提示
            if (!NetworkManager.getInstance().isNetworkAvailable()) {
                // Offline, a held non-empty bookmark list still lets the tab open; a null or empty
                // list shows the "-2" message and returns before mCurrentTab changes.
                if (book.mBookmarkList == null || book.mBookmarkList.size() == 0) {
                    Toast.makeText(book.mContext, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // mCurrentTab is set here and again by NoteTabLoadTask.
            book.mCurrentTab = 1;
            LoginHelper.checkLogin(book.mContext, new NoteTabLoadTask(this));// 登陆后
            book.updateTabColors(book.mThemeMode);
            // Theme mode 5 uses the night title bar line; every other mode uses the normal one.
            if (book.mThemeMode == 5) {
                book.mTitleBarLine.setBackgroundDrawable(book.getResources().getDrawable(
                                R.drawable.title_bar_line_night));
            } else {
                book.mTitleBarLine.setBackgroundDrawable(book.getResources().getDrawable(
                                R.drawable.title_bar_line));
            }
            // Hiding the page bar matches the page listener, which pages nothing on tab 1.
            book.mChapterListLayout.setVisibility(View.GONE);
            book.mPageBar.setVisibility(View.GONE);
            ChapterListViewBook.onHide();
        }
    }
}
