/*
 * Click handler for a download dialog that builds a BookRecord from the page-supplied params map,
 * starts its download, updates the notification and closes the dialog. The URL without its
 * parameters gives the record's id and file type. A match from matchDownloadData sends the record
 * through a DownloadPresenter; otherwise it goes straight to the DownloadContentController.
 */
package com.obletec.bplusc.web;

import android.os.Bundle;
import android.view.View;

import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.httpservice.constant.DownloadStatus;
import com.obletec.bplusc.httpservice.constant.HttpRequestType;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.presenter.DownloadPresenter;
import com.obletec.bplusc.reader.recentlyread.DownloadNotifier;
import com.obletec.bplusc.reader.recentlyread.NotificationType;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

class JSWebView$11
  implements View.OnClickListener
{
  final JSWebView jsWebView;
  private final HashMap params;
  private final ReaderAlertDialog alertDialog;

  JSWebView$11(JSWebView webView, HashMap params, ReaderAlertDialog alertDialog)
  {
    this.jsWebView = webView;
    this.params = params;
    this.alertDialog = alertDialog;
  }

  public void onClick(View view)
  {
    // Without a URL the click does nothing and the dialog stays open.
    if ((String)this.params.get("URL") != null)
    {
      String url = (String)this.params.get("URL");
      // For a.epub;x=1 the path becomes a.epub. A ';' takes priority over '?' and is cut at its
      // last occurrence, while '?' is cut at its first.
      String path = url;
      // Drop any ';' parameters or query string from the URL
      if (url.contains(";"))
        path = url.substring(0, url.lastIndexOf(";"));
      else if (url.contains("?"))
        path = url.substring(0, url.indexOf("?"));
      // The match result selects one of the two download routes below.
      boolean matched = this.jsWebView.matchDownloadData(path);
      BookRecord bookRecord = new BookRecord();
      bookRecord.bigLogo = ((String)this.params.get("bigLogo"));
      bookRecord.contentName = ((String)this.params.get("contentName"));
      bookRecord.bookName = bookRecord.contentName;
      // The id comes from the path's hash, so the same path yields the same contentId whatever
      // parameters the URL carried.
      bookRecord.contentId = ("Local" + path.hashCode());
      // This is the text after the last dot, lowercased: /x/Book.EPUB gives epub. A path with no
      // dot gives the whole path lowercased, because lastIndexOf returns -1.
      bookRecord.fileType = path.substring(1 + path.lastIndexOf(".")).toLowerCase();
      bookRecord.sourceType = 1;
      // The full URL, parameters included, is kept for the download itself.
      bookRecord.downloadUrl = url;
      if (matched)
      {
        // The presenter is stored in the web view's _downReq field and replaces any earlier one.
        this.jsWebView._downReq = new DownloadPresenter(null, HttpRequestType.DOWNLOAD_START);
        Bundle downloadBundle = new Bundle();
        downloadBundle.putSerializable("downloadData", bookRecord);
        this.jsWebView._downReq.sendRequest(downloadBundle);
      }
      else
      {
        // The controller route wraps this single record in a list under the key datas, with
        // DownloadType 4.
        ArrayList list = new ArrayList();
        list.add(bookRecord);
        Bundle listBundle = new Bundle();
        listBundle.putSerializable("datas", list);
        listBundle.putInt("DownloadType", 4);
        DownloadContentController.getInstance(this.jsWebView.mContext).startDownload(listBundle);
      }
      // The notification is set to the starting status on both routes.
      DownloadNotifier.updateNotification(this.jsWebView.mContext, bookRecord, DownloadStatus.DOWNLOAD_STARTING.ordinal(), NotificationType.NOTIFICATION_DOWNLOAD);
      this.alertDialog.dismiss();
    }
  }
}
