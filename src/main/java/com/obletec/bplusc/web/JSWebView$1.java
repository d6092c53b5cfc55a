/*
 * Login result listener that, after a successful login, starts the activity held in the web view's
 * MyPaperIntent when one is set; a failed login does nothing.
 */
package com.obletec.bplusc.web;

import com.obletec.bplusc.bookshelf.LoginResultListener;

class JSWebView$1 implements LoginResultListener {
	final JSWebView jsWebView;
	 
	JSWebView$1(JSWebView webview) {
		super();
		jsWebView = webview;
	}
	 
	public void loginSuccess() {
		if (jsWebView.MyPaperIntent != null) {
			jsWebView.mContext.startActivity(jsWebView.MyPaperIntent);
		}
	}

	public void loginFailed() {
	}
}
