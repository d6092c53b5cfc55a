/*
 * Keeps a TabView's tabs in step with its data. Each onChanged rebuilds them through refreshTabs,
 * while onInvalidated keeps the default DataSetObserver behaviour.
 */
package com.neusoft.qixuetong.ui;

import android.database.DataSetObserver;

final class TabDataObserver extends DataSetObserver
{
	private TabDataObserver(TabView tabView)
    {
        super();
        this.tabView = tabView;
    }

    /**
     * The byte argument is unused; it only opens the private constructor to package code.
     */
    TabDataObserver(TabView tabView, byte byte0)
    {
        this(tabView);
    }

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
