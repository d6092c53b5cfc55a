/*
 * Click handler that opens a locally stored file from a BookRecord in MnPaperReader. It passes the
 * record's content id, file path and name as extras, then closes the dialog.
 */
package com.obletec.bplusc.web;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

class JSWebView$16
  implements View.OnClickListener
{
  final JSWebView jsWebView;
  private final BookRecord data;
  private final ReaderAlertDialog dialog;

  JSWebView$16(JSWebView webView, BookRecord data, ReaderAlertDialog dialog)
  {
    this.jsWebView = webView;
    this.data = data;
    this.dialog = dialog;
  }

  public void onClick(View view)
  {
    Intent intent = new Intent(this.jsWebView.mContext, MnPaperReader.class);
    // The boolean flag and the three MN_PAPER_MEB extras together describe the local file. All of
    // their values come from the record given at construction.
    intent.putExtra("MN_PAPER_FROM_LOCAL_MEB", true);
    intent.putExtra("MN_PAPER_MEB_CONTENT_ID", this.data.contentId);
    intent.putExtra("MN_PAPER_MEB_PATH", this.data.filePath);
    intent.putExtra("MN_PAPER_MEB_PAPER_NAME", this.data.contentName);
    // The activity is started from the web view's context before the dialog is dismissed.
    this.jsWebView.mContext.startActivity(intent);
    this.dialog.dismiss();
  }
}
