package com.obletec.bplusc.reader.book;

import android.view.View;

/**
 * The book can't be read from where it was asked for: confirm opens its first chapter.
 */
final class FirstChapterConfirmListener implements View.OnClickListener {
    final BookReader reader;

    FirstChapterConfirmListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public final void onClick(View v) {
        reader.firstChapterDialog.dismiss();
        BookReader.openFirstChapter(reader);
    }
}
