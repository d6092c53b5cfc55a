/*
 * Turns speech-synthesizer callbacks for one BookReader into reader updates. Progress callbacks
 * move the spoken-text highlight and mark the TTS panel and audio notification as playing, while
 * begin and pause clear the highlight. On completion the listener resets highlight and play state,
 * then, if the reader is still speaking, plays the next block of text or handles the error
 * according to the voice mode. It reads and writes the reader's currentSentence, isPageReady,
 * isSpeaking and chapterCount fields, so their meaning is shared with BookReader.
 */
package com.obletec.bplusc.reader.book;

import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.reader.ReaderAudioManager;
import com.obletec.bplusc.reader.TTSMoreView;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.ErrorDialog;
import com.mirotra.client.R;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;

final class BookReaderTtsListener implements SynthesizerListener {
    final BookReader reader;

    BookReaderTtsListener(BookReader bookreader) {
        reader = bookreader;
    }

    @Override
    public final void onSpeakBegin() {
        reader.contentDisplayView.clearSpeechHighlight();
        Logger.debug("zc_1", "BookReader.mSynListener.onPlayBegin(), entered");
    }

    @Override
    public final void onSpeakPaused() {
        Logger.debug("zc_1", "BookReader.mSynListener.onPlayPaused(), entered");
        reader.contentDisplayView.clearSpeechHighlight();
    }

    @Override
    public final void onSpeakResumed() {
        Logger.debug("zc_1", "BookReader.mSynListener.onSpeakResumed(), entered");
    }

    /**
     * Buffering progress is ignored; only playback progress drives the highlight.
     */
    @Override
    public final void onBufferProgress(int percent, int beginPos, int endPos, String info) {
    }

    @Override
    public final void onSpeakProgress(int percent, int beginPos, int endPos) {
        try {
            // The panel and notification are updated on every progress tick, but only while a
            // chapter is loaded.
            if (reader.ttsMoreView != null && reader.isChapterLoaded) {
                reader.refreshTtsView();
                reader.ttsMoreView.setPlayStatus(true, reader.isChapterLoaded);
                ReaderAudioManager.getInstance(reader.appContext).showPlaying();
            }

            if (reader.speechTextProvider != null) {
                // The start of the sentence being spoken is derived from the current page, the
                // playback percent and beginPos; hasStarted selects how it is computed and how the
                // highlight is drawn.
                int sentenceStart = reader.speechTextProvider.getSentenceOffset(reader.currentPage, percent, beginPos, BookReader.hasStarted);
                if (BookReader.hasStarted) {
                    reader.contentDisplayView.setSpeakHighlight(sentenceStart, beginPos, endPos, BookReader.hasStarted);
                } else {
                    // Moves the end by the same amount the start moved to sentenceStart. For example,
                    // sentenceStart=100, beginPos=90, endPos=95 gives 105.
                    int highlightEnd = (sentenceStart + endPos) - beginPos;
                    // Same sentence as the last tick and no freshly ready page: skip the redraw,
                    // so repeated ticks within one sentence do not repaint the highlight.
                    if (reader.currentSentence == sentenceStart && !reader.isPageReady) {
                        return;
                    }
                    reader.currentSentence = sentenceStart;
                    reader.contentDisplayView.setSpeakHighlight(sentenceStart, sentenceStart, highlightEnd, BookReader.hasStarted);
                    // isPageReady is a one-shot flag: it forces one redraw after a page becomes
                    // ready and is cleared here.
                    if (reader.isPageReady) {
                        reader.isPageReady = false;
                        return;
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public final void onCompleted(SpeechError Error) {
        // -1 makes the next tick's comparison fail for any non-negative sentence offset, so the
        // first sentence of the next text is always highlighted.
        reader.currentSentence = -1;
        Logger.debug("zc_1", "BookReader.mSynListener.onCompleted(), entered");
        // Timer, highlight, panel and notification are reset before the isSpeaking check, so this
        // happens both when playback was stopped and when it continues.
        reader.stopTimingTask();
        reader.contentDisplayView.clearSpeechHighlight();
        reader.ttsMoreView.setPlayStatus(false, false);
        ReaderAudioManager.getInstance(BookReader.instance).showPaused();
        if (!reader.isSpeaking) {
            Logger.debug("TTSPlayer", "BookReader.mSynListener.onEnd(), stoped");
            return;
        }
        // A null error means the text finished normally; the full string is captured before
        // appendNextBlock runs, and that captured string is what gets played next.
        if (Error == null) {
            Logger.debug("TTSPlayer", "BookReader.mSynListener.onEnd(), nextPage");
            reader.chapterCount = 0;
            String s = reader.getFullString();
            reader.appendNextBlock();
            reader.playText(s);
            return;
        }
        // 模式是在线合成
        if (reader.useOnlineVoice) {
            Logger.debug("TTSPlayer", (new StringBuilder()).append("BookReader.mSynListener.onEnd(), onlineVoice, error=").append(Error.getErrorCode()).append(", ").append(Error.getErrorDescription()).toString());
            switch (Error.getErrorCode()) {
            // Each of these codes switches to the local voice when the TTS plugin is installed;
            // otherwise the network hint is shown, speaking stops and control falls through into
            // the 10503 case.
            case 10204:
            case 10202:
            case 20001:
            case 10114:
            case 10205:
            case 10108:
            case 20002:
                if (PluginUtils.isTtsInstalled()) {
                    Toast.makeText(reader, R.string.tts_turn_to_local_text, Toast.LENGTH_SHORT).show();
                    reader.switchVoiceSource(false);
                    break;
                }
                Toast.makeText(reader, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
                reader.stopSpeaking2();
                // 之后继续弹出错误框

            case 10503:
                // The code check is needed because of the fall-through above: those codes fail it
                // and reach the error dialog, while 10503 with a network opens TTS management
                // instead.
                if (Error.getErrorCode() == 10503 && NetworkManager.getInstance().isNetworkAvailable()) {
                    reader.openTtsManagement(true);
                    break;
                }

            default: // 弹出错误框
                // With a network the server-error dialog is shown and the code is posted; without
                // one only the network-error dialog appears.
                try {
                    reader.ttsErrorDialog = new ErrorDialog(BookReader.instance);
                    if (NetworkManager.getInstance().isNetworkAvailable()) {
                        reader.ttsErrorDialog.showServerError();
                        BookReader.postSpeechError(reader, Error.getErrorCode());
                    } else {
                        reader.ttsErrorDialog.showNetworkError();
                    }
                    break;
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // 模式是离线合成
            Logger.debug("TTSPlayer", (new StringBuilder()).append("BookReader.mSynListener.onEnd(), localVoice, error=").append(Error.getErrorCode()).append(", ").append(Error.getErrorDescription()).toString());
            // In offline mode 11202 reinitialises the speech utility and returns without
            // reporting; every other code is posted.
            if (Error != null && Error.getErrorCode() == 11202) {
                reader.initSpeechUtility();
                return;
            }
            BookReader.postSpeechError(reader, Error.getErrorCode());
        }
    }

    @Override
    public final void onEvent(int eventType, int arg1, int arg2, Bundle extras) {
        Logger.debug("zc_1", "BookReader.mSynListener.onEvent(), entered");
    }
}
