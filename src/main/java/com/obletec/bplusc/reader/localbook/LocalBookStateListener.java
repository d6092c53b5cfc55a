package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.ReaderOptionListener;
import com.obletec.bplusc.reader.ToolbarButton;

/**
 * Option changes use the same adjustSetting path as the increase and decrease toolbar buttons.
 */
final class LocalBookStateListener implements ReaderOptionListener {
    final LocalBookReader reader;

    LocalBookStateListener(LocalBookReader r) {
        this.reader = r;
    }

    @Override
    public final void onOptionSelected(ToolbarButton button) {
        this.reader.changeFont(button);
    }

    @Override
    public final void onOptionChanged(ToolbarButton button) {
        this.reader.changeFontSize(button);
    }
}
