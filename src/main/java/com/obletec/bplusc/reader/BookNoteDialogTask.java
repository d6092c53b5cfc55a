package com.obletec.bplusc.reader;

import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.reader.book.ShareDialog;

/**
 * Login callback that shows the share dialog for book.mCurrentNote.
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
        if (book.mCurrentNote != null && (book.mShareDialog == null || !book.mShareDialog.isShowing())) {
            String title = book.mCurrentNote.getContent();
            String digest = book.mCurrentNote.getDigest();
            String content = book.mCurrentNote.getContent();
            // With a non-empty digest the title is digest plus content, e.g. "ab" + "cd" gives
            // "abcd". Otherwise the note text is kept.
            if (null != digest && digest.length() > 0) {
                title = digest;
                if (null != content) {
                    title += content;
                }
            }
            book.mShareDialog = new ShareDialog(book.mContext, title, book.mBigLogo, book.mBookName, "7",
                    book.mCurrentNote.getContentId(), book.mCurrentNote.getChapterId(), null, "1");
            book.mShareDialog.setAuthorName(book.mAuthorName);
            book.mShareDialog.show();
        }
    }
}
