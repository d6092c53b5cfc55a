package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.HeadSetCallback;

/**
 * Unplugging the headset (state 0) pauses reading aloud, as an incoming call does.
 */
final class HeadSetPlugHandler implements HeadSetCallback {
    final BookReader reader;

    HeadSetPlugHandler(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public final void onHeadsetStateChanged(int state) {
        if (state == 0 && reader.isSpeaking) {
            reader.pauseSpeaking2();
        }
    }
}
