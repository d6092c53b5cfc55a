/*
 * Maps a toolbar mode choice onto the activity's reader mode. Id 0 means scroll mode; every other
 * id means gallery mode.
 */
package com.obletec.bplusc.reader.pdf;

import com.obletec.bplusc.reader.pdf.toolbar.ModeSelectListener;

final class ReaderModeListener implements ModeSelectListener {
    final PDFMainActivity activity;

    ReaderModeListener(PDFMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onModeSelected(int modeId) {
        if (modeId == 0) {
            activity.setReaderMode(ReaderMode.SCROLL);
            // After switching to scroll mode, the view is moved to the current page.
            activity.scrollToCurrentPage();
        } else if (ReaderMode.CROPING != activity.readerMode) {
            activity.setReaderMode(ReaderMode.GALLERY);
        }
    }
}
