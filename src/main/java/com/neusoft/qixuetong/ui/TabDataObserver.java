package com.neusoft.qixuetong.ui;

import android.database.DataSetObserver;

final class TabDataObserver extends DataSetObserver
{
	private TabDataObserver(TabView ponbatabpager)
    {
        super();
        tabView = ponbatabpager;
    }

    /**
     * The byte argument is ignored.
     */
    TabDataObserver(TabView ponbatabpager, byte byte0)
    {
        this(ponbatabpager);
    }

    /**
     * Any data change rebuilds the whole tab row.
     */
    public final void onChanged()
    {
        tabView.refreshTabs();
    }

    public final void onInvalidated()
    {
        super.onInvalidated();
    }

    final TabView tabView;

}
