// Stand-in for the outside reading engine's note mark on a page; not the vendor's code.
package com.neusoft.html.view.annotion;

/** Start and end are document text offsets. */
public class BookNoteAnnotation {
    private final String noteId;
    private final int start;
    private final int end;
    private final String quote;
    private final String note;
    private Object relatedData;

    public BookNoteAnnotation(String noteId, int start, int end, String quote, String note) {
        this.noteId = noteId;
        this.start = start;
        this.end = end;
        this.quote = quote;
        this.note = note;
    }

    public void setRelatedData(Object relatedData) {
        this.relatedData = relatedData;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
