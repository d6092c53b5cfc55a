package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.reader.widget.BarListener;

/**
 * The brightness panel: its bar sets the screen brightness.
 */
final class ReaderBarListener implements BarListener {
    final BookReader reader;

    ReaderBarListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public final void onBottomBarAction(ToolbarButton button) {
    }

    @Override
    public final void onSeekProgress(int index, int progress) {
    }

    /** The brightness panel's bar: 30 to 255. */
    @Override
    public final void onBrightnessInput(int brightness) {
        reader.applyBrightness(brightness);
    }
}
