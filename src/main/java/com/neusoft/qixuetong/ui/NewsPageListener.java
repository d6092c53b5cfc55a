/*
 * Tracks the current page of a NewsView. onPageSelected stores the new index in currentPosition,
 * and when scrolling becomes idle (state 0) onPageSettled receives that stored index.
 */
package com.neusoft.qixuetong.ui;

import android.support.v4.view.ViewPager;

final class NewsPageListener
    implements ViewPager.OnPageChangeListener
{

    final NewsView newsView;

    private NewsPageListener(NewsView newsView)
    {
    	super();
        this.newsView = newsView;
    }

    /**
     * The byte argument is ignored; this constructor only gives package code access to the private
     * one.
     */
    NewsPageListener(NewsView newsView, byte byte0)
    {
        this(newsView);
    }

    public final void onPageScrollStateChanged(int i)
    {
        if(i == 0)
            newsView.onPageSettled(newsView.currentPosition);
        
    }

    public final void onPageScrolled(int i, float f, int j)
    {
    }

    public final void onPageSelected(int i)
    {
        newsView.currentPosition = i;
        newsView.getContext();
    }
}
