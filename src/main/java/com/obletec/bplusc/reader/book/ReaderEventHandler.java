package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.ReaderEventListener;

/**
 * Events of the menu layer: 1 closes the open tool bar panel, 4 hides the tool bar.
 */
final class ReaderEventHandler implements ReaderEventListener {
    final BookReader reader;

    ReaderEventHandler(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public final void onTtsStateChanged(int event) {
        if (reader.toolsBar == null) {
            return;
        }
        if (event == 1 && reader.toolsBar.hasActiveView()) {
            reader.toolsBar.refreshProgress();
        } else if (event == 4 && !reader.toolsBar.isHidden()) {
            reader.toolsBar.hide();
        }
    }
}
