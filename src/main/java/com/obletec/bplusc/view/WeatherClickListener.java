package com.obletec.bplusc.view;

import android.view.View;

final class WeatherClickListener implements View.OnClickListener {
	final CMTitleBar titleBar;
	WeatherClickListener(CMTitleBar titleBar){
		this.titleBar = titleBar;
	}
	/**
	 * The cast throws ClassCastException unless the listener implements TitleBarListener.
	 */
	@Override
	public final void onClick(View v) {
		((TitleBarListener) titleBar.titleBarListener).onWeatherClickListener();
	}
  
}
