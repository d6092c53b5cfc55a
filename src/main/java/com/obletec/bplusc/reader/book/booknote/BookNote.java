/*
 * A plain holder: book, chapter and the two positions are fixed at construction, while the note
 * ID, digest, content, client version type and deleted flag may be changed later.
 */
package com.obletec.bplusc.reader.book.booknote;

import java.util.List;

/**
 * 描述：用户对一段正文所做的笔记：所在章节，摘录（digest）在章节中的起止位置，摘录文字和笔记内容。
 * 新建笔记与章节中已有的笔记重叠时，被合并的笔记记在overlapping里，保存后标为已删除。
 */
public class BookNote {
    private final String contentId;

    private final String chapterId;

    /**
     * Null until set; for a new note, BookNoteEditActivity sets it to the ID the server returns
     * after saving.
     */
    private String noteId;

    private final int startPosition;

    private final int endPosition;

    private String digest;

    private String content;

    /**
     * Not taken by the constructor, so it stays null until setClientVerType is called.
     */
    private String clientVerType;

    /**
     * False when built; BookNoteEditActivity sets it to true on each note merged into a newly
     * saved one.
     */
    private boolean deleted;

    /**
     * The list passed in is kept as given and may be null; its untyped items are cast to BookNote
     * by BookNoteEditActivity.
     */
    private final List overlapping;

    public BookNote(String contentId, String chapterId, int startPosition, int endPosition, String digest,
            String content, List overlapping) {
        this.contentId = contentId;
        this.chapterId = chapterId;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.digest = digest;
        this.content = content;
        this.overlapping = overlapping;
    }

    public final String getContentId() {
        return contentId;
    }

    public final String getChapterId() {
        return chapterId;
    }

    public final String getNoteId() {
        return noteId;
    }

    public final void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public final int getStartPosition() {
        return startPosition;
    }

    public final int getEndPosition() {
        return endPosition;
    }

    public final String getDigest() {
        return digest;
    }

    public final void setDigest(String digest) {
        this.digest = digest;
    }

    public final String getContent() {
        return content;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final String getClientVerType() {
        return clientVerType;
    }

    public final void setClientVerType(String clientVerType) {
        this.clientVerType = clientVerType;
    }

    public final boolean isDeleted() {
        return deleted;
    }

    public final void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * @return 被这条笔记合并的笔记，没有时为null
     */
    public final List getOverlapping() {
        return overlapping;
    }
}
