package com.obletec.bplusc.view;

import android.view.View;

/**
 * Forwards a click to the title bar's listener through onWlanRegistClickListener, reading the
 * listener afresh at each tap.
 */
final class WlanRegistClickListener implements View.OnClickListener {
	final CMTitleBar titleBar;
	WlanRegistClickListener(CMTitleBar titleBar){
		this.titleBar = titleBar;
	}
	@Override
	public final void onClick(View v) {
		titleBar.titleBarListener.onWlanRegistClickListener();
	}
}
