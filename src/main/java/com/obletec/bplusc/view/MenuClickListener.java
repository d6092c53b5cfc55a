package com.obletec.bplusc.view;

import android.view.View;

final class MenuClickListener implements View.OnClickListener {
	final CMTitleBar titleBar;
	MenuClickListener(CMTitleBar titleBar){
		this.titleBar = titleBar;
	}
	/**
	 * The listener must implement TitleBarListener, or this cast throws ClassCastException.
	 */
	@Override
	public final void onClick(View v) {
		((TitleBarListener) titleBar.titleBarListener).onMenuClickListener();
	}
	
}
