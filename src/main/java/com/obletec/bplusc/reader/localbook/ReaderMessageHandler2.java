/*
 * Handles messages posted to the reader's own Handler on that handler's looper thread and
 * dispatches on msg.what. Depending on the code, it stops speech and resets the timer, hides the
 * toolbar, rebuilds the synthesizer or counts playback errors. Error handling keeps a running
 * count on the reader: it allows up to five restarts, then resets the count and, when the online
 * voice is in use and the TTS plugin is installed, switches to the local voice.
 */
package com.obletec.bplusc.reader.localbook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.reader.ToolbarButton;

/**
 * 自定义类，实现内部消息处理的业务
 * 
 *
 */
final class ReaderMessageHandler2 extends Handler {
	
	final LocalBookReader reader;
	
	ReaderMessageHandler2(LocalBookReader reader) {
		this.reader = reader;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void handleMessage(Message msg) {
	    // Message codes: 4 ends the sleep timer, 3 hides the toolbar, 2 rebuilds the speech
	    // synthesizer, and 1 reports a playback error. Other codes are ignored.
	    switch (msg.what) {
	        case 4:
	            // setTimer with the active option clears the timer.
	            reader.stopSpeech();
	            reader.setTimer(reader.timerOption);
	            break;
	        case 3:
	            if (reader.toolsBar != null && ! reader.toolsBar.isHidden()) {
	                if (LocalBookReader.getCurrentActivity() == reader) {
	                    reader.toolsBar.hide();
	                } else {
	                    reader.toolsBar.hide();
	                }
	            }
	            break;
	        case 2:
	            if (reader.speechSynthesizer != null) {
	                // The old synthesizer is destroyed before restartSpeechWithVoice(false) runs.
	                reader.speechSynthesizer.destroy();
	                reader.restartSpeechWithVoice(false);
	            }
	            break;
	        case 1:
	            if (reader.isSpeaking) {
	                Bundle stateBundle = msg.getData();
	                int errorCode = stateBundle.getInt("errorCode");
	                // Only -1 is skipped. Bundle.getInt returns 0 for a missing key, so a message
	                // without errorCode still counts as an error.
	                if (errorCode != -1) {
	                    reader.ttsErrorCount++;
	                    // Example: errors one to five each restart speech, and the sixth resets
	                    // the count to 0 without a restart.
	                    if (reader.ttsErrorCount <= 5) {
	                        reader.restartSpeech();
	                    } else {
	                        reader.ttsErrorCount = 0;
	                        // 播放发生错误，重试5次后切换至本地
	                        if (reader.useOnlineVoice && PluginUtils
	                                .isTtsInstalled()) {
	                            // 切换至本地发音人
	                            reader.actionListener.onTtsAction(ToolbarButton.TTS_LOCAL);
	                        }
	                    }
	                }
	            }
	            break;
	        default:
	            break;
	    }
	}
}
