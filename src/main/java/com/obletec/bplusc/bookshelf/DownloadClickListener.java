/*
 * Handles the download button of a bookshelf alert dialog. After closing the dialog it refuses
 * unauthenticated users with a toast. A book that already has chapters is recorded in statistics
 * and opened as a bookstore web page. A book without chapters has its download state reset to
 * paused and saved, and then the bookshelf starts downloading it.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;
import com.obletec.bplusc.web.CommonWebPage;
import com.mirotra.client.R;

/**
 * 书架书籍下载Listener，点击alertDialog中下载
 *
 */
final class DownloadClickListener implements View.OnClickListener
{
	final Bookshelf bookshelf;
    private final ReaderAlertDialog dialog;
    private final BookRecord book;
    /**
     * Always 0, so every download started here is passed position 0.
     */
    private final int position = 0;
    
    DownloadClickListener(Bookshelf bookshelf, ReaderAlertDialog dialog, BookRecord book)
    {
        this.bookshelf = bookshelf;
        this.dialog = dialog;
        this.book = book;
    }
    
    @Override
    public void onClick(View v)
    {
        dialog.dismiss();

    	if(!LoginModel.isAuthenticated())
    	{
    		Toast.makeText(bookshelf.activity, bookshelf.activity.getResources().getString(R.string.can_not_download), Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
            // A non-empty chapter list sends the user to the book's web page rather than
            // downloading directly.
            if (book.chapters.size() > 0)
            {
                // 统计下载资源
                bookshelf.statistics.record(book.contentId, book.contentName);
                DownloadContentController.getInstance(bookshelf.activity);
                Context context = bookshelf.activity;
        		String bid = book.contentId;
        		Intent intent = new Intent(context, CommonWebPage.class);
        		// The fixed host prefix is replaced by the configured server URL plus files/web/,
        		// keeping the path and query, and then the content id is appended as bid.
        		String url = "http://wap.bookstore.example/rbc/l/v.jsp?vt=3&bid=".replace("http://wap.bookstore.example/", AppConfig.getServerUrl() + "files/web/") + bid;
        		intent.putExtra("URL", url);
        		intent.putExtra("right_icon", CommonWebPage.TOP_TITLE_ID_BOOKSTORE);
        		context.startActivity(intent);
            }
            else
            {
                // The reset state is saved before startDownload, so the stored record and the new
                // download both begin from progress 0.
                book.downloadComplete = false;
                book.downloadProgress = 0;
                book.status = DownloadStatus.DOWNLOAD_PAUSE.ordinal();
                BookshelfManager.getInstance(bookshelf.activity).updateBook(book);
                bookshelf.startDownload(book, position);
            }
        } 
}
