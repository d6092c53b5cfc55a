/*
 * Handler that forwards any message it receives to mWebOperationHandler as a goBack request, and
 * does nothing when that handler is null.
 */
package com.obletec.bplusc.web;

import android.os.Handler;
import android.os.Message;

class JSWebView$6 extends Handler {
	final JSWebView jsWebView;
	 
	JSWebView$6(JSWebView webview) {
		super();
		jsWebView = webview;
	}

	public void handleMessage(Message message) {
		super.handleMessage(message);
		if (jsWebView.mWebOperationHandler != null) {
			jsWebView.mWebOperationHandler
					.sendEmptyMessage(BPlusCWebView.Actions.goBack.ordinal());
		}
	}
}
