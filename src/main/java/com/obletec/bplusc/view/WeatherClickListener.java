package com.obletec.bplusc.view;

import android.view.View;

final class WeatherClickListener implements View.OnClickListener {
	final CMTitleBar titleBar;
	WeatherClickListener(CMTitleBar titleBar){
		this.titleBar = titleBar;
	}
	/**
	 * Forwards the tap to the title bar's listener.
	 */
	@Override
	public final void onClick(View v) {
		titleBar.titleBarListener.onWeatherClickListener();
	}
  
}
