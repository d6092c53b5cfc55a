// Stand-in for the outside reading engine's page slots of the page cache; not the vendor's code.
package com.neusoft.reader.ui.pageflip;

public enum PageType {
    PRE_PAGE, CUR_PAGE, NEXT_PAGE
}
