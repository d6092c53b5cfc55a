// Stand-in for the outside reading engine's flip listener; not the vendor's code.
package com.neusoft.reader.ui.pageflip;

public interface PageFlipListener {
    /** Draws the next (true) or previous page into that slot of PageCache; false when there is none. */
    boolean preparePage(boolean next);

    /** The turn is over: the page prepared is now the current one. */
    void onPageTurned(boolean next);
}
