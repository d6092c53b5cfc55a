/*
 * Turns both play-key clicks and long clicks into a TTSPLAYBUTTON action on the reader's
 * actionListener, skipping any press that comes within 300 ms of the previous one.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.PlayKeyCallback;
import com.obletec.bplusc.reader.ToolbarButton;

import java.util.Date;

/**
 * Click and tap share one 300 ms debounce on reader.lastTtsTime, so a tap right after a click is
 * dropped too.
 */
final class TtsPlayClickListener implements PlayKeyCallback {
	
final LocalBookReader reader;
	
	TtsPlayClickListener(LocalBookReader reader) {
		this.reader = reader;
	}

    @Override
    public void onPlayClick() {
        if (reader.actionListener != null) {
            long temp = reader.lastTtsTime;
            // The timestamp is updated before the check, even for a press that is dropped.
            // Example: presses at 0, 200 and 400 ms are each 200 ms after the one before, so only
            // the first fires.
            reader.lastTtsTime = (new Date()).getTime();
            if (reader.lastTtsTime - temp > 300) { // 防止连击
                reader.actionListener.onTtsAction(ToolbarButton.TTSPLAYBUTTON);
            }
        }
    }

    @Override
    public void onPlayLongClick() {
        // Long clicks do exactly what onPlayClick does and share the same timestamp.
        if (reader.actionListener != null) {
            long temp = reader.lastTtsTime;
            reader.lastTtsTime = (new Date()).getTime();
            if (reader.lastTtsTime - temp > 300) { // 防止连击
                reader.actionListener.onTtsAction(ToolbarButton.TTSPLAYBUTTON);
            }
        }
    }
}
