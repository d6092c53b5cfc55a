/*
 * Pager adapter over a fixed list of prebuilt views: each page is the view at its index, added to
 * the container when shown and removed when destroyed, and the view itself serves as the page key.
 */
package com.obletec.bplusc.bookshelf;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public final class ViewPagerAdapter extends PagerAdapter
{
	private ArrayList views;
	
	public ViewPagerAdapter(final ArrayList views)
	{
		this.views = views;
	}
	
	@Override
	public void destroyItem(final ViewGroup container, final int position, final Object object)
	{
		container.removeView((View) this.views.get(position));
	}
	
	@Override
	public Object instantiateItem(final ViewGroup container, final int position)
	{
		// Returning the view as the key lets isViewFromObject match pages by identity.
		container.addView((View) this.views.get(position), 0);
		return this.views.get(position);
	}
	
	@Override
	public int getCount()
	{
		return this.views.size();
	}
	
	@Override
	public boolean isViewFromObject(final View view, final Object object)
	{
		return view == object;
	}

}
