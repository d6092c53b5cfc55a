/*
 * Forwards a listening click to the title bar's listener; that listener must be set before any tap
 * arrives.
 */
package com.obletec.bplusc.view;

import android.view.View;

final class ListeningClickListener implements View.OnClickListener {
	final CMTitleBar titleBar;
	ListeningClickListener(CMTitleBar titleBar){
		this.titleBar = titleBar;
	}
	@Override
	public final void onClick(View v) {
		titleBar.titleBarListener.onListeningClickListener();
	}
	
}
