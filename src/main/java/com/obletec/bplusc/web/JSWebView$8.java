/*
 * Login callback that checks the web view's mBigLogo image when the network is available, and
 * otherwise shows the network error hint as a toast.
 */
package com.obletec.bplusc.web;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback;
import com.mirotra.client.R;

class JSWebView$8 extends LoginCallback {

	final JSWebView jsWebView;
	 
	JSWebView$8(JSWebView webview) {
		super();
		jsWebView = webview;
	}
 
	public void execute() {
		if (NetworkManager.getInstance().isNetworkAvailable()) {
			jsWebView.checkImage(jsWebView.mBigLogo);
		} else {
			// A duration of 1 equals Toast.LENGTH_LONG.
			Toast.makeText(
					jsWebView.mContext,
					jsWebView.mContext.getResources().getString(
							R.string.network_error_hint), 1).show();
		}
	}
}
