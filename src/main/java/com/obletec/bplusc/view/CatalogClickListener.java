/*
 * Forwards a catalog click to the title bar's listener, which is looked up anew at each tap rather
 * than stored.
 */
package com.obletec.bplusc.view;

import android.view.View;

final class CatalogClickListener implements View.OnClickListener
{
	final CMTitleBar titleBar;
	CatalogClickListener(CMTitleBar titleBar){
		this.titleBar = titleBar;
	}
    @Override
    public final void onClick(View v)
    {
    	titleBar.titleBarListener.onCatalogClickListener();
    }
}
