// Stand-in for the outside speech SDK's error; not the vendor's code.
package com.iflytek.cloud;

import android.speech.tts.TextToSpeech;

/**
 * Carries an android.speech.tts.TextToSpeech error under the codes the app acts on: 20001
 * network, 20002 network timeout, 11202 engine missing or not ready; others keep the Android code.
 */
public class SpeechError {
    private final int code;
    private final String description;

    SpeechError(int ttsError) {
        switch (ttsError) {
        case TextToSpeech.ERROR_NETWORK:
            code = 20001;
            description = "network error";
            break;
        case TextToSpeech.ERROR_NETWORK_TIMEOUT:
            code = 20002;
            description = "network timeout";
            break;
        case TextToSpeech.ERROR_NOT_INSTALLED_YET:
        case TextToSpeech.ERROR_SERVICE:
            code = 11202;
            description = "speech engine not ready";
            break;
        default:
            code = ttsError;
            description = "speech failed";
            break;
        }
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorDescription() {
        return description;
    }
}
