/*
 * Dismiss listener that closes the web view's mDialog if it is still showing. In every case it
 * then sets the field to null.
 */
package com.obletec.bplusc.web;

import com.obletec.bplusc.bookshelf.DialogDismissListener;

class JSWebView$18 implements DialogDismissListener {
	final JSWebView jsWebView;
	 
	JSWebView$18(JSWebView webview) {
		super();
		jsWebView = webview;
	}

	public void dismissDialog() {
		if (jsWebView.mDialog != null) {
			if (jsWebView.mDialog.isShowing()) {
				jsWebView.mDialog.close();
			}

		}
		jsWebView.mDialog = null;
	}
}
