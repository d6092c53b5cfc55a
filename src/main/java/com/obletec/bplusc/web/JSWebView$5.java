/*
 * Handler that clears the web view's cookies on any message. When mSuccessUrl is non-empty, it
 * also sets mLoginB and refreshes whatever hosts the web view.
 */
package com.obletec.bplusc.web;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.httpservice.download.AppContext;
import com.obletec.bplusc.shakelottery.ResultDialog;

class JSWebView$5 extends Handler {

	final JSWebView jsWebView;
	 
	JSWebView$5(JSWebView webview) {
		super();
		jsWebView = webview;
	}

	public void handleMessage(Message message) {
		super.handleMessage(message);
		// Cookies are cleared before the URL check, so they are removed even when no success URL
		// is set.
		jsWebView.clearCookies(jsWebView.mContext);
		if (jsWebView.mSuccessUrl != null
				&& !jsWebView.mSuccessUrl.equalsIgnoreCase("")) {
			jsWebView.mLoginB = true;
			// A CommonWebPage is finished and replaced by a new page for the URL. Recharge pages
			// and result dialogs refresh themselves instead, and any other host loads the URL in
			// place.
			if (jsWebView.mContext instanceof CommonWebPage) {
				((CommonWebPage) jsWebView.mContext).finish();
				Intent intent = new Intent(AppContext.getContext(), CommonWebPage.class);
				intent.putExtra("URL", jsWebView.mSuccessUrl);
				LocalMainActivity.getInstance().startActivity(intent);
			} else if (jsWebView.mContext instanceof RechargeWebPage) {
				((RechargeWebPage) jsWebView.mContext).refresh();
			} else if (jsWebView.mContext instanceof ResultDialog) {
				((ResultDialog) jsWebView.mContext).refresh();

			} else {
				jsWebView.loadUrl(jsWebView.mSuccessUrl);
			}
		}

	}
}
