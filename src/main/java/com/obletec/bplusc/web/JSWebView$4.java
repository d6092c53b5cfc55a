/*
 * Login result listener that, after a successful login, starts the web view's shakeIntent when
 * that intent is set; a failed login does nothing.
 */
package com.obletec.bplusc.web;

import com.obletec.bplusc.bookshelf.LoginResultListener;

class JSWebView$4 implements LoginResultListener {
	final JSWebView jsWebView;
	 
	JSWebView$4(JSWebView webview) {
		super();
		jsWebView = webview;
	}
	 
	public void loginSuccess() {
		if (jsWebView.shakeIntent != null) {
			jsWebView.mContext.startActivity(jsWebView.shakeIntent);
		}
	}

	public void loginFailed() {
	}
}
