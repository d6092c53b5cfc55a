package com.neusoft.qixuetong.ui;

import android.os.Parcel;

final class SavedStateCreator implements android.support.v4.a.c
{

    /**
     * Rebuilds a saved pager state from the parcel. a(int) returns an array of i null entries.
     */
    public final Object a(Parcel parcel, ClassLoader classloader)
    {
        return new VerticalViewPager.SavedState(parcel, classloader);
    }

    public final Object[] a(int i)
    {
        return new VerticalViewPager.SavedState[i];
    }
}
