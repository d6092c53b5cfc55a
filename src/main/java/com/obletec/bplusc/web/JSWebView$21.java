/*
 * Confirm handler for a page-driven dialog. It closes the dialog, then loads the params entry
 * confirmAction in the web view when that entry is present.
 */
package com.obletec.bplusc.web;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

import java.util.HashMap;

class JSWebView$21
  implements View.OnClickListener
{
  final JSWebView jsWebView;
  private final ReaderAlertDialog builder;
  private final HashMap params;

  JSWebView$21(JSWebView webView, ReaderAlertDialog builder, HashMap params)
  {
    this.jsWebView = webView;
    this.builder = builder;
    this.params = params;
  }

  public void onClick(View view)
  {
    this.builder.dismiss();
    // A missing or empty confirmAction leaves the page as it is, but the dialog has already been
    // closed.
    if ((this.params.get("confirmAction") != null) && (((String)this.params.get("confirmAction")).length() > 0))
    {
      String action = (String)this.params.get("confirmAction");
      this.jsWebView.loadUrl(action);
    }
  }
}
