// Stand-in for the outside reading engine's page cache; not the vendor's code.
package com.neusoft.reader.ui.pageflip;

/**
 * Holds the previous, current and next page (slots PRE_PAGE, CUR_PAGE, NEXT_PAGE of any of the
 * slot enums); the first PageFlipWidget makes it, and a finished turn moves the page turned to
 * into CUR_PAGE. PageFlipManager, PageBitmapManager, PageFlipCache and e are the other names it is
 * called by.
 */
public class PageCache {
    static e instance;
    final PageBitmap[] pages = {new PageBitmap(this), new PageBitmap(this), new PageBitmap(this)};
    int width;
    int height;

    PageCache() {
    }

    public static PageCache getInstance() {
        return instance;
    }

    public PageBitmap getPage(Enum<?> slot) {
        return pages[slot.ordinal()];
    }

    /** Forgets every page and frees its bitmap. */
    public void clear() {
        for (PageItem page : pages) {
            page.release();
        }
    }

    void setSize(int width, int height) {
        if (width != this.width || height != this.height) {
            this.width = width;
            this.height = height;
            clear();
        }
    }

    void shift(boolean next) {
        PageBitmap pre = pages[0];
        if (next) {
            pages[0] = pages[1];
            pages[1] = pages[2];
            pages[2] = pre;
        } else {
            pages[0] = pages[2];
            pages[2] = pages[1];
            pages[1] = pre;
        }
    }
}
