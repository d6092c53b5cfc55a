/*
 * Consumes the search key for the book detail dialog by returning true; every other key, back
 * included, goes on to the dialog's default handling.
 */
package com.obletec.bplusc.bookshelf;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 点击物理按键监听
 */
final class BackKeyListener implements DialogInterface.OnKeyListener {

	final LocalBookDetailDialog owner;
	BackKeyListener(LocalBookDetailDialog owner) {
		this.owner = owner;
	}

	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return (keyCode == KeyEvent.KEYCODE_SEARCH) ? true : false;
	}
}
