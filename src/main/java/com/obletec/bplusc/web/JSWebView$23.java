/*
 * Click handler that sends the web view to a fixed address through gotoWebkSurf and then dismisses
 * the dialog.
 */
package com.obletec.bplusc.web;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

class JSWebView$23 implements
	android.view.View.OnClickListener {
final JSWebView jsWebView;

JSWebView$23(JSWebView webview, ReaderAlertDialog readeralertdialog) {
super();
jsWebView = webview;
dialog = readeralertdialog;
}

public void onClick(View view) {
// The target address is hard-coded in this call, so changing it means editing this line.
jsWebView.gotoWebkSurf("http://apps.example/pams2/l/s.do?c=1427&j=l&p=72&src=5210069799"
);
dialog.dismiss();
}

private final ReaderAlertDialog dialog;
}
