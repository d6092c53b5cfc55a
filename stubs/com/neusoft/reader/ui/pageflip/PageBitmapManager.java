// Stand-in for the outside reading engine's page cache, under another name the app uses; not the
// vendor's code.
package com.neusoft.reader.ui.pageflip;

public class PageBitmapManager extends PageFlipManager {
    PageBitmapManager() {
    }

    public static PageBitmapManager getInstance() {
        return instance;
    }
}
