// Stand-in for the outside reading engine's flip listener, under another name the app calls it by;
// not the vendor's code.
package com.neusoft.reader.ui.pageflip;

public interface FlipStateListener extends PageFlipListener {
}
