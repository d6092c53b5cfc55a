package com.obletec.bplusc.view;

import android.view.View;

final class MenuClickListener implements View.OnClickListener {
	final CMTitleBar titleBar;
	MenuClickListener(CMTitleBar titleBar){
		this.titleBar = titleBar;
	}
	/**
	 * Forwards the tap to the title bar's listener.
	 */
	@Override
	public final void onClick(View v) {
		titleBar.titleBarListener.onMenuClickListener();
	}
	
}
