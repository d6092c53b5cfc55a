/*
 * Handles taps on a NewsView menu, choosing the action from the numeric tag of the clicked view.
 * Each handled tag first dismisses the menu window, then does one of three things. Tag 46 toggles
 * night mode, 32 or 33 starts login, and 0 reloads the web page of the news page now shown. Any
 * other tag does nothing.
 */
package com.neusoft.qixuetong.ui;

import android.content.Context;
import android.view.View;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.reader.nightmode.NightModeManager;
import com.obletec.bplusc.util.Logger;

final class NewsClickListener implements android.view.View.OnClickListener
{
	final NewsView newsView;

	NewsClickListener(NewsView newsview)
	{
		super();
		newsView = newsview;
	}

	public final void onClick(View view)
	{
		Logger.debug("dev", (new StringBuilder("PersonalLayout v.getTag().toString():")).append(view.getTag().toString()).toString());
		// The tag must be a decimal integer string. A null tag already fails in the log call
		// above, and a non-numeric one throws NumberFormatException here.
		int i = Integer.parseInt(view.getTag().toString());
		switch(i){

		case 46: {
			// Flips the stored night mode flag and turns the night mask on or off to match.
			boolean flag = AppConfig.isNightMode();
			newsView.menuWindow.dismiss();
			if(!flag){
				NightModeManager.getInstance().enableNightMode();
				AppConfig.setNightMode(true);
				return;
			}
			else{
				NightModeManager.getInstance().disableNightMode();
				AppConfig.setNightMode(false);
				return;
			}
		}

		case 32:
		case 33: {
			newsView.menuWindow.dismiss();
			Context context = newsView.context;
			LoginHelper.getInstance();
			LoginHelper.startLogin(context, null);
			break;
		}
		
		
		default:
				break;
		case 0:
            newsView.menuWindow.dismiss();
            // Gets the fragment at the current position from the pager adapter. The refresh runs
            // only if both the fragment and its web page exist; webPage stays null for the
            // "default" local page.
            WebPageFragment fragment = (WebPageFragment)newsView.pagerAdapter.instantiateItem(newsView, newsView.currentPosition);
            if(null != fragment && null != fragment.getWebPage()){
                fragment.getWebPage().refresh();
            }
        	break;
		}
	}
}
