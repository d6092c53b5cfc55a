package com.obletec.bplusc.reader;

import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.reader.book.ShareDialog;

/**
 * Login callback that shows the share dialog for book.mSelectedNote.
 */
final class BookNoteDialogTask extends LoginCallback {
    final ChapterListViewBook book;

    BookNoteDialogTask(final ChapterListViewBook book) {
        super();
        this.book = book;
    }

    @Override
    public void execute() {
        // Skipped when no note is selected or a share dialog is already showing, so dialogs never
        // stack.
        if (book.mSelectedNote != null && (book.mShareDialog == null || !book.mShareDialog.isShowing())) {
            String title = book.mSelectedNote.getSummary();
            String digest = book.mSelectedNote.getDigest();
            String content = book.mSelectedNote.getContent();
            // With a non-empty digest the title is digest plus content, e.g. "ab" + "cd" gives
            // "abcd". Otherwise the summary is kept.
            if (null != digest && digest.length() > 0) {
                title = digest;
                if (null != content) {
                    title += content;
                }
            }
            book.mShareDialog = new ShareDialog(book.mContext, title, book.mCoverUrl, book.mContentName, "7",
                    book.mSelectedNote.getContentId(), book.mSelectedNote.getChapterId(), null, "1");
            book.mShareDialog.setAuthorName(book.mAuthorName);
            book.mShareDialog.show();
        }
    }
}
