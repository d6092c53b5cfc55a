// Stand-in for the outside reading engine's touch filter; not the vendor's code.
package com.neusoft.reader.ui.pageflip;

import android.view.View;

public interface TouchInterceptor {
    /** Whether view may take the touch that has just come in. */
    boolean isTouchAllowed(View view);
}
