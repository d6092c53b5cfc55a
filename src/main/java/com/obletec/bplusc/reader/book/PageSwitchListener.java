package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.page.PageContent;

/**
 * Read aloud asks the reader for the page to read next and, after a page switch, to read again
 * from the page on screen.
 */
public interface PageSwitchListener {
    PageContent getPageContent();

    void resetReadPosition();
}
