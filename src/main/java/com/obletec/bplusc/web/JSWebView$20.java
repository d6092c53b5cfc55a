/*
 * Click handler whose single action is dismissing the ReaderAlertDialog stored as builder, with no
 * effect on the web view's page.
 */
package com.obletec.bplusc.web;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

class JSWebView$20
  implements View.OnClickListener
{
  final JSWebView jsWebView;
  private final ReaderAlertDialog builder;

  JSWebView$20(JSWebView webView, ReaderAlertDialog builder)
  {
    this.jsWebView = webView;
    this.builder = builder;
  }

  public void onClick(View view)
  {
    this.builder.dismiss();
  }
}
