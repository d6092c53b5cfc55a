/*
 * Click handler that flips the given CheckBox between checked and unchecked each time the view it
 * is attached to is clicked.
 */
package com.obletec.bplusc.web;

import android.view.View;
import android.widget.CheckBox;

class JSWebView$13 implements
	android.view.View.OnClickListener {
final JSWebView jsWebView;

JSWebView$13(JSWebView webview, CheckBox checkbox) {
super();
jsWebView = webview;
box = checkbox;
}

public void onClick(View view) {
if (box.isChecked())
box.setChecked(false);
else
box.setChecked(true);
}

private final CheckBox box;
}
