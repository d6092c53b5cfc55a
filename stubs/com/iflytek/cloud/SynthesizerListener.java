// Stand-in for the outside speech SDK's synthesizer listener; not the vendor's code.
package com.iflytek.cloud;

import android.os.Bundle;

/** SpeechSynthesizer calls it on the main thread. */
public interface SynthesizerListener {
    void onSpeakBegin();

    void onSpeakPaused();

    void onSpeakResumed();

    /** Not called here: the engine reports no buffering. */
    void onBufferProgress(int percent, int beginPos, int endPos, String info);

    /** Speech has reached characters beginPos..endPos of the text, percent of it. */
    void onSpeakProgress(int percent, int beginPos, int endPos);

    /** The whole text has been spoken (error null) or speaking failed. */
    void onCompleted(SpeechError error);

    /** Not called here: the engine sends no other events. */
    void onEvent(int eventType, int arg1, int arg2, Bundle extras);
}
