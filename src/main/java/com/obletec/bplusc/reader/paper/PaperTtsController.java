/*
 * Receives speech engine callbacks for paper read-aloud. onSpeakProgress maps the engine's
 * position in the current chunk to a position in the page text by adding offset, and stores it in
 * reader.ttsTextOffset. A normal completion moves the reader to the next page. An error is posted
 * to reader.ttsHandler as message 1 with the code under "errorCode". Pause, resume, buffer and
 * event callbacks do nothing.
 */
package com.obletec.bplusc.reader.paper;

import android.os.Bundle;
import android.os.Message;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;

/**
 * 朗读的进行: 朗读引擎的回调. 记下读到的位置, 一版读完接着读下一版, 出错时把错误码交给PaperHandler(消息1).
 */
final class PaperTtsController implements SynthesizerListener {
    final MnPaperReader reader;

    /** 本次朗读的文字在版面正文中的起点 */
    int offset;

    PaperTtsController(MnPaperReader reader) {
        this.reader = reader;
    }

    /** 结束朗读 */
    final void stop() {
        reader.stopTts();
    }

    final void onError(int errorCode) {
        // The error goes through the handler as a message instead of being handled inside the
        // engine's callback.
        Message msg = reader.ttsHandler.obtainMessage(1);
        Bundle data = new Bundle();
        data.putInt("errorCode", errorCode);
        msg.setData(data);
        msg.sendToTarget();
    }

    @Override
    public final void onSpeakBegin() {
        MnPaperReader.updateTtsState();
        reader.refreshTtsView();
    }

    @Override
    public final void onSpeakPaused() {
    }

    @Override
    public final void onSpeakResumed() {
    }

    @Override
    public final void onBufferProgress(int percent, int beginPos, int endPos, String info) {
    }

    @Override
    public final void onSpeakProgress(int percent, int beginPos, int endPos) {
        reader.ttsTextOffset = offset + beginPos;
    }

    @Override
    public final void onCompleted(SpeechError error) {
        // A null error means the chunk finished normally.
        if (error == null) {
            reader.readNextPage();
        }
        else {
            onError(error.getErrorCode());
        }
    }

    @Override
    public final void onEvent(int eventType, int arg1, int arg2, Bundle extras) {
    }
}
