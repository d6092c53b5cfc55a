/*
 * Relays a search click to the title bar's listener, ignoring which view was clicked.
 */
package com.obletec.bplusc.view;

import android.view.View;

final class SearchClickListener implements View.OnClickListener {
	final CMTitleBar titleBar;
	SearchClickListener(CMTitleBar titleBar){
		this.titleBar = titleBar;
	}
	@Override
	public final void onClick(View v) {
		titleBar.titleBarListener.onSearchClickListener();
	}
	
}
