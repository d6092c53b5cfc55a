package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.PlayerCallback2;

final class PageChangeListener implements PlayerCallback2 {
	
	final LocalBookReader reader;
	
	PageChangeListener(LocalBookReader reader) {
		this.reader = reader;
	}

	@Override
	public void onSpeedChanged(int speed) {
	    // The new speech speed is stored on the reader
	    // before being applied, resumed and saved.
	    reader.speechSpeed = speed;
	    reader.setSpeechSpeed(speed);
	    reader.resumeSpeech();
	
	    String playerStatus = reader.speechSynthesizer.getParameter("tts_play_state");
	    if (!reader.isSpeaking && !playerStatus.equals("2")) {
	        playerStatus.equals("0");
	    }
	
	    reader.saveVoiceSettings();
		
	}
}
