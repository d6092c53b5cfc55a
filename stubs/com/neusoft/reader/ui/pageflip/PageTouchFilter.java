// Stand-in for the outside reading engine's touch filter, under the other name the app uses; not
// the vendor's code.
package com.neusoft.reader.ui.pageflip;

public interface PageTouchFilter extends TouchInterceptor {
}
