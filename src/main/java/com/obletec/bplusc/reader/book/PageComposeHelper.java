package com.obletec.bplusc.reader.book;

/**
 * Prepares the page composer before BookReader builds a PageController on the page view's
 * HtmlViewer: the viewer is laid out again at the screen's size and the reader's spacing, so the
 * pages composed fit the page view.
 */
final class PageComposeHelper {
    private PageComposeHelper() {
    }

    static void prepare(BookReader reader) {
        reader.contentDisplayView.relayout();
    }
}
