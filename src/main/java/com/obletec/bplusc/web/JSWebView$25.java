/*
 * Cancel listener that closes the web view's progress dialog through dismissProgressDialog when
 * cancel is invoked.
 */
package com.obletec.bplusc.web;

import com.obletec.bplusc.view.CancelListener;

class JSWebView$25 implements CancelListener
{
final JSWebView jsWebView;

JSWebView$25(JSWebView webview)
{
	super();
	jsWebView = webview;
}
 
public void cancel()
{
jsWebView.dismissProgressDialog();
}
}
