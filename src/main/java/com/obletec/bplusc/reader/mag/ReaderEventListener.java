/*
 * Forwards bottom bar events to MagazineReader's static helpers. A seek passes only the new
 * progress and drops the total; a bar action goes to handleAction.
 */
package com.obletec.bplusc.reader.mag;

import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.reader.widget.BarListener;

final class ReaderEventListener implements BarListener {
    final MagazineReader reader;

    ReaderEventListener(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public final void onSeekProgress(int total, int progress) {
        MagazineReader.updateProgress(reader, progress);
    }

    @Override
    public final void onBottomBarAction(ToolbarButton action) {
        MagazineReader.handleAction(reader, action);
    }
};
