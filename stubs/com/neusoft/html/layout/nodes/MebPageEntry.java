// Stand-in for the outside reading engine's page of a chapter document; not the vendor's code.
package com.neusoft.html.layout.nodes;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;

import com.neusoft.b.a.e;
import com.neusoft.html.HtmlDocumentRsp;
import com.neusoft.html.view.annotion.BookNoteAnnotation;

import java.util.ArrayList;
import java.util.List;

/**
 * Offset and length are in the document's text (HtmlViewer.fit gives the length); as page data it
 * reports chapter offsets, and its text carries the notes added to it as highlights.
 */
public class MebPageEntry implements e {
    private static final int NOTE_COLOR = 0x5533B5E5;
    private final String chapterId;
    private final HtmlDocumentRsp document;
    private final int offset;
    private final int length;
    private final List<BookNoteAnnotation> notes = new ArrayList<>();
    private boolean notesFilled;

    public MebPageEntry(String chapterId, HtmlDocumentRsp document, int offset, int length) {
        this.chapterId = chapterId;
        this.document = document;
        this.offset = offset;
        this.length = length;
    }

    public String getChapterId() {
        return chapterId;
    }

    public int getOffset() {
        return offset;
    }

    public int getContentLength() {
        return length;
    }

    /** A text offset as a chapter offset (true) or a chapter offset as a text offset (false). */
    public int transformOffset(int offset, boolean toChapter) {
        return document.transformOffset(offset, toChapter);
    }

    public void addExtraAnnotion(BookNoteAnnotation note) {
        notes.add(note);
    }

    public void clearExtraAnnotations() {
        notes.clear();
    }

    public boolean hasFillExtraAnt() {
        return notesFilled;
    }

    public void setHasFillExtraAnt(boolean filled) {
        notesFilled = filled;
    }

    @Override
    public int getStart() {
        return document.transformOffset(offset, true);
    }

    @Override
    public int getLength() {
        return document.transformOffset(offset + length, true) - getStart();
    }

    @Override
    public CharSequence getText() {
        SpannableStringBuilder text = new SpannableStringBuilder(document.mText, offset, offset + length);
        for (BookNoteAnnotation note : notes) {
            int start = Math.max(0, note.getStart() - offset);
            int end = Math.min(length, note.getEnd() - offset);
            if (start < end) {
                text.setSpan(new BackgroundColorSpan(NOTE_COLOR), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }
}
