/*
 * Pauses reading aloud when the headset state becomes 0 while the reader is speaking; any other
 * state changes nothing.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.HeadSetCallback;

/**
 * Unplugging the headset (state 0) pauses reading aloud.
 */
final class HeadSetStateCallback implements HeadSetCallback {

	final LocalBookReader reader;

	HeadSetStateCallback(LocalBookReader reader) {
		this.reader = reader;
	}

	@Override
	public void onHeadsetStateChanged(int state) {
		if (state == 0 && reader.isSpeaking) {
			reader.pauseSpeech();
		}
	}
}
