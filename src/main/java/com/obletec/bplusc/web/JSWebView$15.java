/*
 * Dialog handler that starts nothing. If the box is ticked it saves the do-not-prompt choice
 * through saveNotPrompt(true), and it closes the dialog in either case.
 */
package com.obletec.bplusc.web;

import android.view.View;
import android.widget.CheckBox;

import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

class JSWebView$15
  implements View.OnClickListener
{
  final JSWebView jsWebView;
  private final CheckBox box;
  private final ReaderAlertDialog dialog;

  JSWebView$15(JSWebView webView, CheckBox box, ReaderAlertDialog dialog)
  {
    this.jsWebView = webView;
    this.box = box;
    this.dialog = dialog;
  }

  public void onClick(View view)
  {
    if (this.box.isChecked())
      this.jsWebView.saveNotPrompt(true);
    this.dialog.dismiss();
  }
}
