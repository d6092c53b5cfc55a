package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.bookcontent.BookContentLoader;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp_PageInfo;
import com.obletec.bplusc.reader.catalog.model.ChapterItem;
import com.obletec.bplusc.reader.page.PageContent;
import com.obletec.bplusc.reader.touch.TouchInterceptor;
import com.neusoft.html.HtmlDocumentRsp;
import com.neusoft.html.HtmlParseType;
import com.neusoft.html.HtmlViewer;
import com.neusoft.html.layout.nodes.MebPageEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts the server page of an online chapter on screen into the pages the text view holds and
 * turns through them. Offsets are chapter offsets where chapterOffset is set, else offsets in the
 * parsed text (MebPageEntry.getOffset).
 */
public final class PageController {
    private final HtmlViewer viewer;
    private final HtmlImageLoader imageLoader;
    private TouchInterceptor touchInterceptor;
    private BookSourceType source;
    private ChapterInfo2Rsp chapter;
    private String baseUrl;
    private HtmlDocumentRsp document;
    private int serverPage;
    private final List<PageContent> pages = new ArrayList<PageContent>();
    private int current = -1;
    /** Text offset composed at: getFirstPage gives the page from it, getLastPage the page up to it. */
    private int anchor;

    public PageController(HtmlViewer viewer, BookReader reader) {
        this.viewer = viewer;
        this.imageLoader = new HtmlImageLoader(reader);
    }

    /** Where pictures come from: the server (ONLINE) or the book's file. */
    public void bindSource(BookSourceType source, BookContentLoader loader) {
        this.source = source;
    }

    public void setTouchInterceptor(TouchInterceptor touchInterceptor) {
        this.touchInterceptor = touchInterceptor;
    }

    /** Keeps the pictures of a parsed server page at hand: their files are fetched or taken from the book. */
    public void cacheDocument(String chapterId, String pageId, HtmlDocumentRsp html, boolean online, BookContentLoader loader) {
        imageLoader.loadImages(chapterId, baseUrl, html, online, null);
    }

    /**
     * Lays out server page pageIndex of rsp; offset -1 stands for its end.
     */
    public void compose(ChapterInfo2Rsp rsp, String url, int pageIndex, int offset, boolean chapterOffset) {
        chapter = rsp;
        baseUrl = url;
        serverPage = pageIndex;
        ChapterInfo2Rsp_PageInfo info = rsp.getPage(pageIndex);
        document = info != null && info.getDocument() != null ? info.getDocument() : parse(rsp.getChapterId(),
                rsp.getContent(), rsp.getPageStartOffset(pageIndex));
        paginate();
        anchor = offset == -1 ? document.mText.length() : chapterOffset ? document.transformOffset(offset, false) : offset;
    }

    private HtmlDocumentRsp parse(String chapterId, String html, int startOffset) {
        HtmlDocumentRsp doc = viewer.parseHtmlDocument(html == null ? "" : html.replaceAll("[\\ue618\\ue011\\ue10b]", " "),
                HtmlParseType.PARSE_MEB_BOOK, true, startOffset);
        cacheDocument(chapterId, null, doc, source == BookSourceType.ONLINE, null);
        return doc;
    }

    private void paginate() {
        pages.clear();
        CharSequence text = document.mText;
        for (int start = 0; start < text.length(); ) {
            int length = Math.max(1, viewer.fit(text, start));
            boolean last = start + length >= text.length() && serverPage == chapter.getPageCount() - 1;
            pages.add(page(chapter, new MebPageEntry(chapter.getChapterId(), document, start, length), pages.size(), last));
            start += length;
        }
    }

    private PageContent page(ChapterInfo2Rsp rsp, MebPageEntry entry, int index, boolean last) {
        ChapterItem item = new ChapterItem(rsp.getChapterName(), null);
        item.chapterId = rsp.getChapterId();
        int length = Math.max(1, rsp.getContentLength());
        return new PageContent(entry, item, Math.min(100, 100 * entry.getStart() / length), index, last, touchInterceptor);
    }

    /** The page from the composed offset on. */
    public PageContent getFirstPage() {
        return select(anchor, false);
    }

    /** The page that ends at the composed offset. */
    public PageContent getLastPage() {
        return select(anchor, true);
    }

    private PageContent select(int offset, boolean endingAt) {
        current = -1;
        for (int i = 0; i < pages.size() && current < 0; i++) {
            MebPageEntry entry = pages.get(i).getPageEntry();
            int end = entry.getOffset() + entry.getContentLength();
            if (endingAt ? offset <= end : offset < end) {
                current = i;
            }
        }
        current = current < 0 ? pages.size() - 1 : current;
        return current < 0 ? null : pages.get(current);
    }

    /** The page containing offset; direction 2 takes the page ending at it. turnTo is the caller's. */
    public PageContent seek(int offset, boolean turnTo, int direction, boolean chapterOffset) {
        if (document == null) {
            return null;
        }
        return select(chapterOffset ? document.transformOffset(offset, false) : offset, direction == 2);
    }

    public PageContent nextPage() {
        return current >= 0 && current + 1 < pages.size() ? pages.get(++current) : null;
    }

    public PageContent prevPage() {
        return current > 0 ? pages.get(--current) : null;
    }

    /** The page after page in the composed server page, without turning to it. */
    public PageContent nextPageOf(PageContent page) {
        int i = pages.indexOf(page);
        return i >= 0 && i + 1 < pages.size() ? pages.get(i + 1) : null;
    }

    /** The page on screen laid out again at the settings now set, from where it started. */
    public PageContent createPage() {
        if (document == null || current < 0) {
            return null;
        }
        int offset = pages.get(current).getPageEntry().getOffset();
        paginate();
        return select(offset, false);
    }

    /** The first page of server page n of rsp, whose document the caller has parsed. */
    public PageContent createPage(ChapterInfo2Rsp rsp, int n) {
        ChapterInfo2Rsp_PageInfo info = rsp.getPage(n);
        HtmlDocumentRsp doc = info == null ? null : info.getDocument();
        if (doc == null) {
            return null;
        }
        return page(rsp, new MebPageEntry(rsp.getChapterId(), doc, 0, Math.max(1, viewer.fit(doc.mText, 0))), 0, false);
    }

    /** The pages are drawn again when shown next. */
    public void invalidatePages() {
        for (PageContent page : pages) {
            page.resetDrawState();
        }
    }

    /** The pages are laid out again (BookReader.refreshNotes), the page on screen staying current. */
    public void clearPages() {
        if (createPage() == null) {
            pages.clear();
            current = -1;
        }
    }

    public void reset() {
        pages.clear();
        current = -1;
        chapter = null;
        document = null;
    }

    public void release() {
        reset();
        touchInterceptor = null;
    }
}
