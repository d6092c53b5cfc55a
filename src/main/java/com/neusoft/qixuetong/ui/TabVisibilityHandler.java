/*
 * Shows or hides a TabViewPager's tab bar and content by message code. Code 3 shows both, 1 shows
 * only the tab bar, and any other code shows only the content.
 */
package com.neusoft.qixuetong.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class TabVisibilityHandler extends Handler{
	final TabViewPager pager;
	
	/**
	 * The no-argument super() binds the handler to the Looper of the thread that creates it, so
	 * that thread must have one.
	 */
	TabVisibilityHandler(TabViewPager pager)
	{
		super();
		this.pager = pager;
	}
	
	public final void handleMessage(Message message){
        if(message.what == 3){
            pager.tabBar.setVisibility(View.VISIBLE);
            pager.contentView.setVisibility(View.VISIBLE);}
        else{
        	if(message.what == 1){
	        	pager.tabBar.setVisibility(View.VISIBLE);
	        	pager.contentView.setVisibility(View.GONE);}
	        	else{
	        		pager.tabBar.setVisibility(View.GONE);
	        		pager.contentView.setVisibility(View.VISIBLE);
	        	}
        }
    } 
}
