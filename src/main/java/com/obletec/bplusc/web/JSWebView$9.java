/*
 * Handler that logs each message and passes it to handleResult, with arg1 turned into a string,
 * what passed as an int and obj unchanged.
 */
package com.obletec.bplusc.web;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.util.Logger;

class JSWebView$9 extends Handler{
	final JSWebView jsWebView;
	 
	JSWebView$9(JSWebView webview) {
		super();
		jsWebView = webview;
	}
 
	public void handleMessage(Message message){
		Logger.info("JSWebView", "Jswebview:handleMessage");
		jsWebView.handleResult(String.valueOf(message.arg1),message.what, message.obj);
	}
}
