/*
 * Supplies one WebPageFragment for each entry in the NewsView's catalog list and titles each page
 * with the entry's catalogName. getItem builds a fresh fragment for the entry's catalogNewsId and
 * records it by position. After notifyDataSetChanged, the next getCount() calls to getItemPosition
 * return -2 (POSITION_NONE), so the pager drops and recreates those pages rather than reusing
 * them.
 */
package com.neusoft.qixuetong.ui;

import android.support.v4.app.Fragment;

import com.obletec.bplusc.database.form.NewsCatalogData;
import com.neusoft.qixuetong.ui.adapter.BasePagerAdapter;

import java.util.HashMap;

final class NewsPagerAdapter extends BasePagerAdapter
{
    /**
     * The latest fragment built for each position, keyed by Integer; getItem replaces the entry
     * every time it builds one.
     */
    HashMap fragments;
    private int pendingNotifications;

    public NewsPagerAdapter(NewsView view, android.support.v4.app.FragmentManager fragmentmanager)
    {
        super(fragmentmanager);
        newsView = view;
        pendingNotifications = 0;
        fragments = new HashMap();
    }

    public final int getCount()
    {
        return newsView.catalogList.size();
    }

    public final Fragment getItem(int i)
    {
        Fragment fragment = WebPageFragment.newInstance(((NewsCatalogData)newsView.catalogList.get(i)).catalogNewsId, i);
        fragments.remove(Integer.valueOf(i));
        fragments.put(Integer.valueOf(i), (WebPageFragment)fragment);
        return fragment;
    }

    public final int getItemPosition(Object obj)
    {
        int i;
        if(pendingNotifications > 0)
        {
            pendingNotifications = -1 + pendingNotifications;
            i = -2;
        } else
        {
            i = super.getItemPosition(obj);
        }
        return i;
    }

    public final void notifyDataSetChanged()
    {
        // This must be set before super.notifyDataSetChanged(). For example, 5 catalog entries
        // make the next five getItemPosition calls return -2, after which the superclass answer is
        // used again.
        pendingNotifications = getCount();
        super.notifyDataSetChanged();
    }

    public final String getPageTitle(int i)
    {
        return ((NewsCatalogData)newsView.catalogList.get(i)).catalogName;
    }

    final NewsView newsView;

}
