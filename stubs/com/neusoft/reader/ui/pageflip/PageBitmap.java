// Stand-in for the outside reading engine's cached page, under another name the app uses; not the
// vendor's code.
package com.neusoft.reader.ui.pageflip;

public class PageBitmap extends PageItem {
    PageBitmap(PageCache cache) {
        super(cache);
    }
}
