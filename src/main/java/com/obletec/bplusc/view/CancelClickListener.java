/*
 * Relays a click to the title bar's listener through onCancleClickListener; the clicked view is
 * not used.
 */
package com.obletec.bplusc.view;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	final CMTitleBar titleBar;
	CancelClickListener(CMTitleBar titleBar){
		this.titleBar = titleBar;
	}
	@Override
	public final void onClick(View v)
	{
		titleBar.titleBarListener.onCancleClickListener();
	}
}
