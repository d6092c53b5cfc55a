package com.neusoft.qixuetong.ui;

import android.content.Context;
import android.view.View;

import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.reader.service.ReaderServiceManager;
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
		// Each menu view's tag must be the text of an int, or parseInt throws.
		Logger.debug("dev", (new StringBuilder("PersonalLayout v.getTag().toString():")).append(view.getTag().toString()).toString());
		int i = Integer.parseInt(view.getTag().toString());
		switch(i){

		case 46: {
			// Flips the stored service flag and starts or stops the service to match.
			boolean flag = AppSettings.isServiceEnabled();
			newsView.menuWindow.dismiss();
			if(!flag){
				ReaderServiceManager.getInstance().start();
				AppSettings.setServiceEnabled(true);
				return;
			}
			else{
				ReaderServiceManager.getInstance().stop();
				AppSettings.setServiceEnabled(false);
				return;
			}
		}

		// Both tags open the login screen with no extra data.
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
            // Gets the fragment at the current page. Only a web page is refreshed; the local
            // default page is left alone.
            WebPageFragment fragment = (WebPageFragment)newsView.pagerAdapter.instantiateItem(newsView, newsView.currentPosition);
            if(null != fragment && null != fragment.getWebPage()){
                fragment.getWebPage().refresh();
            }
        	break;
		}
	}
}
