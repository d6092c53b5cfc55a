/*
 * Login callback that, when executed, asks the web view to update its bookshelf data with the flag
 * set to true.
 */
package com.obletec.bplusc.web;

import com.obletec.bplusc.login.LoginCallback;

class JSWebView$7 extends LoginCallback {
	final JSWebView jsWebView;
	 
	JSWebView$7(JSWebView webview) {
		super();
		jsWebView = webview;
	}

	public void execute() {
		jsWebView.updateBookShelfData(true);
	}
}
