// Stand-in for the outside reading engine's page cache, under another name the app uses; not the
// vendor's code.
package com.neusoft.reader.ui.pageflip;

public class PageFlipManager extends PageCache {
    PageFlipManager() {
    }

    public static PageFlipManager getInstance() {
        return instance;
    }

    public PageBitmap getFlipMode(Enum<?> slot) {
        return getPage(slot);
    }
}
