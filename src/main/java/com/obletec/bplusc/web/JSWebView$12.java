/*
 * Click handler whose only action is to close the ReaderAlertDialog passed in; the web view it
 * also holds is not touched.
 */
package com.obletec.bplusc.web;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

class JSWebView$12
  implements View.OnClickListener
{
  final JSWebView jsWebView;
  private final ReaderAlertDialog alertDialog;

  JSWebView$12(JSWebView webView, ReaderAlertDialog alertDialog)
  {
    this.jsWebView = webView;
    this.alertDialog = alertDialog;
  }

  public void onClick(View view)
  {
    this.alertDialog.dismiss();
  }
}
