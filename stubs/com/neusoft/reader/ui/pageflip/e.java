// Stand-in for the outside reading engine's page cache, under the shrunk name the app calls; not
// the vendor's code.
package com.neusoft.reader.ui.pageflip;

public final class e extends PageFlipCache {
    e() {
    }

    public static e a() {
        return instance;
    }

    public PageBitmap a(g slot) {
        return getPage(slot);
    }

    /** Sets the page size; pages of another size are dropped. */
    public void a(int width, int height) {
        setSize(width, height);
    }
}
