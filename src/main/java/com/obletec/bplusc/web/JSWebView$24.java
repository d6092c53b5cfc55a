/*
 * Click handler that only dismisses the ReaderAlertDialog passed to its constructor, leaving
 * navigation and all web view state unchanged.
 */
package com.obletec.bplusc.web;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

class JSWebView$24 implements
	android.view.View.OnClickListener {
final JSWebView jsWebView;

JSWebView$24(JSWebView webview, ReaderAlertDialog readeralertdialog) {
super();
jsWebView = webview;
dialog = readeralertdialog;
}

public void onClick(View view) {
dialog.dismiss();
}

private final ReaderAlertDialog dialog;
}
