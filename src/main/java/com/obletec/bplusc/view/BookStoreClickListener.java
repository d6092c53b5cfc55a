/*
 * Forwards a view click to the owning title bar's listener as a book-store event, ignoring the
 * clicked view.
 */
package com.obletec.bplusc.view;

import android.view.View;

final class BookStoreClickListener implements View.OnClickListener {
	final CMTitleBar titleBar;
	BookStoreClickListener(CMTitleBar titleBar){
		this.titleBar = titleBar;
	}
	@Override
	public final void onClick(View v) {
		titleBar.titleBarListener.onBookStoreClickListener();
	}
	
}
