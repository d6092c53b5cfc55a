package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.catalog.model.ChapterItem;
import com.obletec.bplusc.reader.page.PageContent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The text read aloud: a page is split into sentences; reading starts at the page's top, or goes
 * on from the sentence being spoken; the next page's text is asked from the listener in advance.
 * Offsets are in the page's text.
 */
public final class SpeechTextProvider {
    private static final Pattern SENTENCE_END = Pattern.compile("[。！？!?；;…\\n]+");
    /** Where the sentences of the page start; null until splitSentences. */
    public List<Integer> sentences;
    /** The chapter of the page split. */
    public ChapterItem currentChapter;
    private PageSwitchListener listener;
    private String text = "";
    /** Where the text last handed out starts */
    private int segmentStart;
    /** Where the text being spoken is */
    private int spoken;

    public void setListener(PageSwitchListener listener) {
        this.listener = listener;
    }

    public void splitSentences(PageContent page) {
        text = page == null || page.getText() == null ? "" : page.getText();
        currentChapter = page == null ? null : page.chapter;
        sentences = new ArrayList<Integer>();
        sentences.add(0);
        for (Matcher m = SENTENCE_END.matcher(text); m.find(); ) {
            if (m.end() < text.length()) {
                sentences.add(m.end());
            }
        }
        segmentStart = spoken = 0;
    }

    /** The page's text from its top. */
    public String getFullText(PageContent page) {
        if (sentences == null) {
            splitSentences(page);
        }
        segmentStart = 0;
        return text;
    }

    /** The page's text from the start of the sentence being spoken. */
    public String getPartialText(PageContent page) {
        if (sentences == null) {
            splitSentences(page);
        }
        segmentStart = 0;
        for (int start : sentences) {
            if (start <= spoken) {
                segmentStart = start;
            }
        }
        return text.substring(segmentStart);
    }

    /**
     * Where the speech at position begin of the text handed out is on the page; with relative set
     * the start of that text, as positions are then counted from it.
     */
    public int getSentenceOffset(PageContent page, int percent, int begin, boolean relative) {
        spoken = segmentStart + begin;
        return relative ? segmentStart : spoken;
    }

    /** The next page's text, to be synthesised ahead. */
    public String nextBlock() {
        PageContent next = listener == null ? null : listener.getPageContent();
        return next == null || next.getText() == null ? "" : next.getText();
    }

    /** The page on screen changed while nothing was being spoken: the listener reads it from its top. */
    public void resumeSpeaking() {
        reset();
        if (listener != null) {
            listener.resetReadPosition();
        }
    }

    public void reset() {
        sentences = null;
        currentChapter = null;
        text = "";
        segmentStart = spoken = 0;
    }

    public void release() {
        reset();
        listener = null;
    }
}
