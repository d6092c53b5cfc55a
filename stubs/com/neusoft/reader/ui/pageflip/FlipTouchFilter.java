// Stand-in for the outside reading engine's touch filter, in the form the online reader implements;
// not the vendor's code.
package com.neusoft.reader.ui.pageflip;

import android.view.View;

public interface FlipTouchFilter extends TouchInterceptor {
    boolean acceptsTouch(View view);

    @Override
    default boolean isTouchAllowed(View view) {
        return acceptsTouch(view);
    }
}
