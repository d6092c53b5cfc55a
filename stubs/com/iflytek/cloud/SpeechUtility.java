// Stand-in for the outside speech SDK's service sign-in; not the vendor's code.
package com.iflytek.cloud;

import android.content.Context;

/** TextToSpeech needs no sign-in, so nothing is registered. */
public class SpeechUtility {
    private SpeechUtility() {
    }

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
