package com.obletec.bplusc.reader.pdf;

import com.obletec.bplusc.reader.pdf.toolbar.ModeSelectListener;

final class ReaderModeListener implements ModeSelectListener {
    final PDFMainActivity activity;

    ReaderModeListener(PDFMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onModeSelected(int modeId) {
        // Id 0 selects SCROLL, and any other id selects GALLERY, except that crop mode is left
        // unchanged.
        if (modeId == 0) {
            PDFMainActivity.access$6100(activity, ReaderMode.SCROLL);
            PDFMainActivity.access$4200(activity);
        } else if (ReaderMode.CROPING != activity.readerMode) {
            PDFMainActivity.access$6100(activity, ReaderMode.GALLERY);
        }
    }
}
