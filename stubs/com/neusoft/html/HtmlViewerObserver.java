// Stand-in for the outside reading engine's page source; not the vendor's code.
package com.neusoft.html;

import com.neusoft.b.a.e;

public interface HtmlViewerObserver {
    /** The next page of this source, laid out when inflate is set; null when there is none. */
    e a(boolean inflate);
}
