/*
 * Long-click handler for the web view. Returning true tells Android the click was handled, so no
 * default long-press behaviour such as a context menu runs.
 */
package com.obletec.bplusc.web;

import android.view.View;

class JSWebView$10
implements View.OnLongClickListener {
final JSWebView jsWebView;

JSWebView$10(JSWebView webview) {
super();
jsWebView = webview;
}

// Consumes every long click.
public boolean onLongClick(View v) {
return true;
}
}
