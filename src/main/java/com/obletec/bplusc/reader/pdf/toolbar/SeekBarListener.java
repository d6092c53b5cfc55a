package com.obletec.bplusc.reader.pdf.toolbar;

import android.widget.SeekBar;

/**
 * A drag shows the page the seek bar points at in the page popup; on release that page (0-based)
 * and the progress go to the panel's listener. totalPages holds the page count the panel was
 * built with.
 */
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final PDFReaderProgressView view;

    SeekBarListener(PDFReaderProgressView view) {
        this.view = view;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            view.lastProgress = progress;
            // The inverse of updateSeekProgress: progress 0 is page 1, progress 100 the last page.
            view.currentPage = 1 + Math.round(progress * (view.totalPages - 1) / 100.0F);
            view.updatePagePopup();
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        if (view.listener != null) {
            view.listener.onSeekProgress(view.currentPage - 1, view.lastProgress);
        }
    }
}
