/*
 * Confirm handler for a download prompt. It starts the download described by the stored bundle,
 * saves the do-not-prompt choice when the box is ticked, and closes the dialog.
 */
package com.obletec.bplusc.web;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

class JSWebView$14
  implements View.OnClickListener
{
  final JSWebView jsWebView;
  private final Bundle bundle;
  private final CheckBox box;
  private final ReaderAlertDialog dialog;

  JSWebView$14(JSWebView webView, Bundle bundle, CheckBox box, ReaderAlertDialog dialog)
  {
    this.jsWebView = webView;
    this.bundle = bundle;
    this.box = box;
    this.dialog = dialog;
  }

  public void onClick(View view)
  {
    DownloadContentController.getInstance(this.jsWebView.mContext).startDownload(this.bundle);
    // An unticked box saves nothing, so any earlier setting is left as it was.
    if (this.box.isChecked())
      this.jsWebView.saveNotPrompt(true);
    this.dialog.dismiss();
  }
}
