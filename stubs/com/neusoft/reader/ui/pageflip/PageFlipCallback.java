// Stand-in for the outside reading engine's flip callback: start and flip listener in one; not the
// vendor's code.
package com.neusoft.reader.ui.pageflip;

public interface PageFlipCallback extends PageFlipStartListener, PageFlipListener {
}
