// Stand-in for the outside reading engine's page data (shrunk name as the app calls it); not the
// vendor's code.
package com.neusoft.b.a;

public interface e {
    /** Where the page starts, in the app's offsets. */
    int getStart();

    /** How many characters of those offsets the page holds. */
    int getLength();

    /** The page's text, as HtmlViewer lays it out. */
    CharSequence getText();
}
