/*
 * Click handler whose only action is to dismiss the ReaderAlertDialog it was built with, leaving
 * the web view as it was.
 */
package com.obletec.bplusc.web;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

class JSWebView$17
  implements View.OnClickListener
{
  final JSWebView jsWebView;
  private final ReaderAlertDialog dialog;

  JSWebView$17(JSWebView webView, ReaderAlertDialog dialog)
  {
    this.jsWebView = webView;
    this.dialog = dialog;
  }

  public void onClick(View view)
  {
    this.dialog.dismiss();
  }
}
