/*
 * Handler that runs web view operations by message code. A goBack ordinal calls goBackHistory and
 * a viewRefresh ordinal calls refreshView, each after a debug log; other codes are ignored.
 */
package com.obletec.bplusc.web;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.util.Logger;

class JSWebView$3 extends Handler
{
	final JSWebView jsWebView;

	JSWebView$3(JSWebView webview)
	{
		super();
		jsWebView = webview;
	}

	public void handleMessage(Message message)
	{
		super.handleMessage(message);
		// Codes are compared against enum ordinals, so reordering BPlusCWebView.Actions changes
		// which messages match on both the sending and receiving side.
		if (message.what == BPlusCWebView.Actions.goBack.ordinal())
		{
			Logger.debug("webop", "~~~mWebOperationHandler  handler back enter");
			jsWebView.goBackHistory();
		} else if (message.what == BPlusCWebView.Actions.viewRefresh.ordinal())
		{
			Logger.debug("webop", "~~~mWebOperationHandler handler refreshView enter");
			jsWebView.refreshView();
		}
	}
}
