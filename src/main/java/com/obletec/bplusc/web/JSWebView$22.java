/*
 * Click handler that dismisses the ReaderAlertDialog passed to its constructor and does nothing
 * else, leaving the web view and its page untouched.
 */
package com.obletec.bplusc.web;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

class JSWebView$22
implements android.view.View.OnClickListener {
final JSWebView jsWebView;

JSWebView$22(JSWebView webview, ReaderAlertDialog readeralertdialog) {
super();
jsWebView = webview;
builder = readeralertdialog;
}

public void onClick(View view) {
builder.dismiss();
}

private final ReaderAlertDialog builder;
}
