/*
 * Login callback that moves to mSuccessUrl when one is set. Inside a CommonWebPage it finishes
 * that page and opens a new one for the URL from LocalMainActivity; otherwise it loads the URL in
 * place.
 */
package com.obletec.bplusc.web;

import android.content.Intent;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.login.LoginCallback;

class JSWebView$19 extends LoginCallback {

	final JSWebView jsWebView;
	 
	JSWebView$19(JSWebView webview) {
		super();
		jsWebView = webview;
	}

	public void execute() {
		if (jsWebView.mSuccessUrl != null
				&& !jsWebView.mSuccessUrl.equalsIgnoreCase("")) {
			// mLoginB is set before either route runs.
			jsWebView.mLoginB = true;
			if (jsWebView.mContext instanceof CommonWebPage) {
				((CommonWebPage) jsWebView.mContext).finish();
				Intent intent = new Intent(LocalMainActivity.getInstance(),
						CommonWebPage.class);
				intent.putExtra("URL", jsWebView.mSuccessUrl);
				LocalMainActivity.getInstance().startActivity(intent);
			} else {
				jsWebView.loadUrl(jsWebView.mSuccessUrl);

			}

		}
	}
}
