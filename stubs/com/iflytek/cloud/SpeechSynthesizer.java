// Stand-in for the outside speech SDK's synthesizer; not the vendor's code.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Speaks through android.speech.tts.TextToSpeech. "tts_play_state" reads 1 (starting), 2
 * (speaking), 3 (paused) or 4 (stopped); "spd" (0..100, 50 normal) sets the rate and "voice_name"
 * picks an installed voice of that name; other parameters are only kept. Pausing stops the engine
 * and resuming speaks on from the last word reached.
 */
public class SpeechSynthesizer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    /**
     * In this stub, speech comes from the platform android.speech.tts.TextToSpeech engine, unlike
     * the iFlytek speech SDK, which synthesizes with its own cloud or local engine and plays the
     * audio itself.
     */
    private final TextToSpeech tts;
    private int initStatus = 1;
    private String state = "4";
    private String text;
    private String utterance;
    private int from;
    private int to;
    private int reached;
    private int session;
    private boolean begun;
    private SynthesizerListener listener;

    private SpeechSynthesizer(Context context, final InitListener initListener) {
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                initStatus = status == TextToSpeech.SUCCESS ? 0 : -1;
                if (initListener != null) {
                    initListener.onInit(initStatus == 0 ? 0 : new SpeechError(TextToSpeech.ERROR_NOT_INSTALLED_YET).getErrorCode());
                }
                if ("1".equals(state)) {
                    speakOn();
                }
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String id) {
                post(id, -1, 0, 0);
            }

            @Override
            public void onRangeStart(String id, int start, int end, int frame) {
                post(id, 1, start, end);
            }

            @Override
            public void onDone(String id) {
                post(id, 0, 0, 0);
            }

            @Override
            public void onError(String id) {
                onError(id, TextToSpeech.ERROR);
            }

            @Override
            public void onError(String id, int code) {
                post(id, 2, code, 0);
            }
        });
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer(context, listener);
    }

    public boolean setParameter(String key, String value) {
        // Every key is stored, but only spd and voice_name change speech in this stub, while the
        // iFlytek speech SDK also acts on settings such as volume and pitch.
        params.put(key, value);
        return true;
    }

    public String getParameter(String key) {
        return "tts_play_state".equals(key) ? state : params.get(key);
    }

    /** Starts speaking text; 0, or the error code when it cannot start. Before the engine is ready it starts once it is. */
    public int startSpeaking(String text, SynthesizerListener listener) {
        stopSpeaking();
        if (text == null || text.isEmpty()) {
            return new SpeechError(TextToSpeech.ERROR_INVALID_REQUEST).getErrorCode();
        }
        if (initStatus < 0) {
            return new SpeechError(TextToSpeech.ERROR_NOT_INSTALLED_YET).getErrorCode();
        }
        this.text = text;
        this.listener = listener;
        from = 0;
        reached = 0;
        begun = false;
        state = "1";
        if (initStatus == 0 && !speak()) {
            stopSpeaking();
            return new SpeechError(TextToSpeech.ERROR).getErrorCode();
        }
        return 0;
    }

    public void pauseSpeaking() {
        if ("1".equals(state) || "2".equals(state)) {
            halt("3");
            if (listener != null) {
                listener.onSpeakPaused();
            }
        }
    }

    public void resumeSpeaking() {
        if ("3".equals(state)) {
            state = "1";
            // Speech resumes from the start of the last word range the engine reported, so that
            // word is heard again, while the iFlytek speech SDK pauses and resumes its own
            // playback in place.
            from = reached;
            if (listener != null) {
                listener.onSpeakResumed();
            }
            if (initStatus != 1) {
                speakOn();
            }
        }
    }

    /** Stops without calling the listener. */
    public void stopSpeaking() {
        halt("4");
        text = null;
    }

    public boolean destroy() {
        stopSpeaking();
        tts.shutdown();
        return true;
    }

    private void halt(String newState) {
        session++;
        utterance = null;
        state = newState;
        tts.stop();
    }

    /** Speaks the next piece of text from from. */
    private boolean speak() {
        String rate = params.get("spd");
        if (rate != null && rate.matches("\\d+")) {
            tts.setSpeechRate(Math.max(0.1f, Integer.parseInt(rate) / 50f));
        }
        Set<Voice> voices = tts.getVoices();
        for (Voice voice : voices != null ? voices : new HashSet<Voice>()) {
            if (voice.getName().equals(params.get("voice_name"))) {
                tts.setVoice(voice);
            }
        }
        to = Math.min(text.length(), from + TextToSpeech.getMaxSpeechInputLength());
        utterance = session + ":" + from;
        return tts.speak(text.substring(from, to), TextToSpeech.QUEUE_FLUSH, null, utterance) == TextToSpeech.SUCCESS;
    }

    /** Goes on speaking from from once the engine is ready; a failure ends speaking through onCompleted. */
    private void speakOn() {
        if (initStatus != 0) {
            finish(new SpeechError(TextToSpeech.ERROR_NOT_INSTALLED_YET));
        } else if (!speak()) {
            finish(new SpeechError(TextToSpeech.ERROR));
        }
    }

    private void finish(SpeechError error) {
        SynthesizerListener done = listener;
        stopSpeaking();
        if (done != null) {
            done.onCompleted(error);
        }
    }

    /** Hands an engine event (-1 start, 0 done, 1 range, 2 error) to the main thread, dropping those of stopped speech. */
    private void post(final String id, final int event, final int a, final int b) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!id.equals(utterance)) {
                    return;
                }
                if (event == -1) {
                    state = "2";
                    if (!begun && listener != null) {
                        listener.onSpeakBegin();
                    }
                    begun = true;
                } else if (event == 1) {
                    reached = from + a;
                    if (listener != null) {
                        listener.onSpeakProgress((from + b) * 100 / text.length(), from + a, from + b);
                    }
                } else if (event == 0 && to < text.length()) {
                    from = to;
                    reached = to;
                    speakOn();
                } else {
                    finish(event == 0 ? null : new SpeechError(a));
                }
            }
        });
    }
}
