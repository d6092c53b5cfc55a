// Stand-in for the outside reading engine's flip-start listener, under the shrunk name the app
// calls it by; not the vendor's code.
package com.neusoft.reader.ui.pageflip;

public interface l extends PageFlipStartListener {
}
