/*
 * Turns font-option events into calls on the reader. A selected option changes the font face and a
 * changed option changes the font size. A click on a tagged font button goes through the same
 * selection path.
 */
package com.obletec.bplusc.reader.localbook;

import android.view.View;

import com.obletec.bplusc.reader.ReaderOptionListener;
import com.obletec.bplusc.reader.ToolbarButton;

final class LocalBookStateListener implements ReaderOptionListener, View.OnClickListener {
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

    /** A font button of the display settings, tagged with its font. */
    @Override
    public final void onClick(View v) {
        // The view's tag must be a ToolbarButton, and any other tag fails the cast.
        onOptionSelected((ToolbarButton) v.getTag());
    }
}
