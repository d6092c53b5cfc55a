/*
 * Relays a setting click to the title bar's listener; the title bar reference is fixed at
 * construction.
 */
package com.obletec.bplusc.view;

import android.view.View;

final class SettingClickListener implements View.OnClickListener {
	final CMTitleBar titleBar;
	SettingClickListener(CMTitleBar titleBar){
		this.titleBar = titleBar;
	}
	@Override
	public final void onClick(View v) {
		titleBar.titleBarListener.onSettingClickListener();
	}
	
}
