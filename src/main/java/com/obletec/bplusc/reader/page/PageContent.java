package com.obletec.bplusc.reader.page;

import android.text.Spanned;

import com.obletec.bplusc.reader.catalog.model.ChapterItem;
import com.obletec.bplusc.reader.touch.TouchInterceptor;
import com.neusoft.b.a.e;
import com.neusoft.html.elements.presentation.HtmlImg;
import com.neusoft.html.layout.nodes.MebPageEntry;

/**
 * 阅读器显示的一页：its page data (a local book's PageData, an online chapter's MebPageEntry),
 * its chapter and the reading progress in percent. Positions are chapter offsets.
 */
public class PageContent {
    private static final int SUMMARY_LENGTH = 50;
    public final ChapterItem chapter;
    private final e data;
    private final int progress;
    private final int pageIndex;
    private final boolean lastPage;
    private TouchInterceptor longPressHandler;
    /** false until ContentDisplayView has drawn the page; resetDrawState makes it draw again */
    public boolean drawn;

    public PageContent(e data, ChapterItem chapter, int progress) {
        this(data, chapter, progress, -1, false, null);
    }

    public PageContent(e data, ChapterItem chapter, int progress, int pageIndex, boolean lastPage,
            TouchInterceptor longPressHandler) {
        this.data = data;
        this.chapter = chapter;
        this.progress = progress;
        this.pageIndex = pageIndex;
        this.lastPage = lastPage;
        this.longPressHandler = longPressHandler;
    }

    public final e getPageData() {
        return data;
    }

    /** The online page's entry, which carries its notes; null for other pages. */
    public final MebPageEntry getPageEntry() {
        return data instanceof MebPageEntry ? (MebPageEntry) data : null;
    }

    /** A position in the page text as a chapter offset. */
    public final int getPosition(int index) {
        if (data instanceof MebPageEntry) {
            MebPageEntry entry = (MebPageEntry) data;
            return entry.transformOffset(entry.getOffset() + index, true);
        }
        return data == null ? index : data.getStart() + index;
    }

    public final String getText() {
        return data == null || data.getText() == null ? null : data.getText().toString();
    }

    /** The start of the page text, for a bookmark. */
    public final String getSummary() {
        String text = getText();
        return text == null ? null : text.trim().substring(0, Math.min(SUMMARY_LENGTH, text.trim().length()));
    }

    public final String getChapterId() {
        return chapter == null ? null : chapter.chapterId;
    }

    public final String getChapterName() {
        return chapter == null ? null : chapter.title;
    }

    public final String getHref() {
        return chapter == null ? null : chapter.href;
    }

    public final int getChapterOffset() {
        return chapter == null ? 0 : chapter.chapterOffset;
    }

    public final int getStartPosition() {
        return data == null ? 0 : data.getStart();
    }

    public final int getEndPosition() {
        return data == null ? 0 : data.getStart() + data.getLength();
    }

    public final int getOffsetInChapter() {
        return getStartPosition() - (chapter == null ? 0 : (int) chapter.baseOffset);
    }

    public final int getProgress() {
        return progress;
    }

    /** The page's number in its chapter, from 0; -1 when not known. */
    public final int getPageIndex() {
        return pageIndex;
    }

    public final boolean isChapterLastPage() {
        return lastPage;
    }

    public boolean isBookmarkDisabled() {
        return data == null || data.getLength() == 0;
    }

    public final TouchInterceptor getLongPressHandler() {
        return longPressHandler;
    }

    /** Whether a picture of the page is the file named name. */
    public final boolean containsResource(String name) {
        CharSequence text = data == null ? null : data.getText();
        if (name != null && text instanceof Spanned) {
            for (HtmlImg img : ((Spanned) text).getSpans(0, text.length(), HtmlImg.class)) {
                String path = img.attr("filepath");
                if (path != null && path.endsWith(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void resetDrawState() {
        drawn = false;
    }

    public void release() {
        longPressHandler = null;
        drawn = false;
    }
}
