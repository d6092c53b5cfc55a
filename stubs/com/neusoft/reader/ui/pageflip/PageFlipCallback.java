package com.neusoft.reader.ui.pageflip;

/** Stand-in for the outside reading engine's flip callback: start and flip listener in one; not the vendor's code. */
public interface PageFlipCallback extends PageFlipStartListener, PageFlipListener {
}
