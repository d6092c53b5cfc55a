/*
 * Runs one speech-recognition session and reports it through the RecognitionListener callbacks.
 * start creates the recognizer and begins listening. onResults broadcasts the first recognized
 * string together with the search URL. Both onResults and onError call finish, which destroys the
 * recognizer and clears JSWebView.vs_OpenFlag. The other callbacks do nothing.
 */
package com.obletec.bplusc.reader.voicesearch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.obletec.bplusc.web.JSWebView;

import java.util.ArrayList;

/**
 * 描述：语音搜索：用系统的语音识别听一句话，识别出的文字以广播"VOICESEARCH"（KEYWORD、URL）交给书城页去搜索。
 * 结束（有结果或出错）后才能再次开始。
 */
public class VoiceSearch implements RecognitionListener {
    private final Context mContext;

    private final String mUrl;

    private SpeechRecognizer mRecognizer;

    /**
     * @param from 发起的页面（"WEBVIEW"为书城页）
     * @param url 搜索页地址
     */
    public VoiceSearch(Context context, String from, String url) {
        mContext = context;
        mUrl = url;
    }

    public void start() {
        // Without a recognition service the session ends at once, and the shared flag is still
        // cleared.
        if (!SpeechRecognizer.isRecognitionAvailable(mContext)) {
            finish();
            return;
        }
        mRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
        mRecognizer.setRecognitionListener(this);
        // Results arrive asynchronously through this object's listener callbacks.
        mRecognizer.startListening(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM));
    }

    final void finish() {
        // The null check lets finish run more than once, or before a recognizer exists, without
        // failing.
        if (mRecognizer != null) {
            mRecognizer.destroy();
            mRecognizer = null;
        }
        JSWebView.vs_OpenFlag = false;
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // A missing or empty result list sends no broadcast, but finish still runs.
        if (texts != null && !texts.isEmpty()) {
            Intent intent = new Intent("VOICESEARCH");
            intent.putExtra("KEYWORD", texts.get(0));
            intent.putExtra("URL", mUrl);
            mContext.sendBroadcast(intent);
        }
        finish();
    }

    @Override
    public void onError(int error) {
        finish();
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
