/*
 * Handles speech-speed changes from the player: it stores and applies the new speed, resumes
 * paused speech, and then saves the voice settings.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.PlayerCallback2;

final class BookPageChangeListener implements PlayerCallback2 {

    final BookReader bookReader;

    BookPageChangeListener(BookReader bookReader) {
        this.bookReader = bookReader;
    }

	@Override
	public final void onSpeedChanged(int speed) {
		bookReader.voiceSpeed = bookReader.voiceSpeed = speed;
		bookReader.setVoiceSpeed(speed);
		bookReader.resumeSpeakingIfPaused();
		String playStr = bookReader.speechSynthesizer.getParameter("tts_play_state");
		if (!bookReader.isSpeaking && (playStr.equals("2") || playStr.equals("0"))) {
		}
		// The settings are saved after the speed is applied, whatever the play state read above.
		bookReader.saveVoiceSettings();
	}
}
