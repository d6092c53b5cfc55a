package com.obletec.bplusc.reader.book;

import android.view.View;

/**
 * Retry on the connection dialog shown while reading aloud: the chapter waited for is fetched
 * again, reading aloud as before.
 */
final class TtsRetryListener implements View.OnClickListener {
    final BookReader reader;
    private final boolean ttsReading;

    TtsRetryListener(BookReader reader, boolean ttsReading) {
        this.reader = reader;
        this.ttsReading = ttsReading;
    }

    @Override
    public final void onClick(View v) {
        reader.ttsConnectDialog.dismiss();
        reader.isTtsReading = ttsReading;
        if (reader.toDisplayChapterId != null) {
            reader.loadState = ReaderLoadState.EWaitingData;
            reader.showLoadingProgress();
            BookReader.fetchChapterWithRemaining(reader, reader.toDisplayChapterId, reader.pageIndex, reader.offsetIndex);
        }
    }
}
