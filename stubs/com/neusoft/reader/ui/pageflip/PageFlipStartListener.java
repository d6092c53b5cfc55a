// Stand-in for the outside reading engine's flip-start listener; not the vendor's code.
package com.neusoft.reader.ui.pageflip;

public interface PageFlipStartListener {
    /** A turn to the next (true) or previous page begins. */
    void onFlipStart(boolean next);
}
