package com.neusoft.qixuetong.ui;

import android.os.Parcel;

final class SavedStateCreator implements android.support.v4.os.ParcelableCompatCreatorCallbacks
{

    /**
     * Rebuilds a saved pager state from the parcel. newArray(int) returns an array of i null entries.
     */
    public final Object createFromParcel(Parcel parcel, ClassLoader classloader)
    {
        return new VerticalViewPager.SavedState(parcel, classloader);
    }

    public final Object[] newArray(int i)
    {
        return new VerticalViewPager.SavedState[i];
    }
}
