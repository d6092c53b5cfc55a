package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginCallback;

/**
 * The session had expired (9009): after logging in again the chapter waited for is fetched again;
 * cancelling closes the reader when nothing is shown yet.
 */
final class ReLoginListener extends LoginCallback {
    final BookReader reader;

    ReLoginListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public final void execute() {
        if (reader.toDisplayChapterId != null) {
            BookReader.fetchChapterWithRemaining(reader, reader.toDisplayChapterId, reader.pageIndex, reader.offsetIndex);
        }
    }

    @Override
    public final void onCancel() {
        reader.hideLoading();
        if (reader.chapterInfo2 == null) {
            reader.finish();
        }
    }
}
