package com.neusoft.reader.ui.pageflip;

/** Stand-in for the outside reading engine's touch filter, under the other name the app uses; not the vendor's code. */
public interface PageTouchFilter extends TouchInterceptor {
}
