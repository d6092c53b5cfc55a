package com.obletec.bplusc.reader.book;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.obletec.bplusc.login.LoginHelper;

/**
 * The page view's chapter changes and refresh requests, and the actions on the selected text
 * (note, share, copy).
 */
final class ReaderChapterLoadListener implements ContentLoadListener, ShareActionListener {
    final BookReader reader;

    ReaderChapterLoadListener(BookReader reader) {
        this.reader = reader;
    }

    /** The top bar and progress follow the page in BookReader itself. */
    @Override
    public final void onChanged(ChapterInfo info) {
    }

    @Override
    public final void onShareAction(ShareAction action) {
        reader.pageCache = reader.contentDisplayView.getSelection();
        reader.selectedText = reader.pageCache == null ? null : reader.pageCache.getSelectedText();
        switch (action) {
        case NOTE:
            // The note editor opens once the user is logged in (BookNoteAction).
            LoginHelper.checkLogin(reader, reader.noteLoginCallback);
            break;
        case SHARE:
            if (reader.chapterInfo2 != null) {
                reader.shareDialog = new ShareDialog(reader, reader.selectedText, reader.bookName, reader.bigLogoUrl, "1",
                        reader.contentId, reader.chapterInfo2.getChapterId(), reader.chapterInfo2.getChapterName(), "1");
                reader.shareDialog.show();
            }
            break;
        default:
            ((ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText(null, reader.selectedText));
            break;
        }
        reader.exitSelectionMode();
    }

    @Override
    public final void onRefresh() {
        reader.redrawPage();
    }
}
