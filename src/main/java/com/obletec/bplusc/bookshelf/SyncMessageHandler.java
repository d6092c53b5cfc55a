/*
 * Receives the replies to the manager's requests on the thread the manager was built on. A
 * successful bookmark reply is unpacked into the user and recent-read lists and handed to a
 * BookMarkSyncThread at minimum priority. A failed one broadcasts failure and reports an error. A
 * message whose what is 1 carries an image download result and can trigger a shelf image
 * broadcast.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.database.BookMarkDbManager;
import com.obletec.bplusc.database.form.BookMarkList;
import com.obletec.bplusc.presenter.BookMarkSyncPresenter;
import com.obletec.bplusc.recentlyread.RecentReadSaver;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.mirotra.client.R;

final class SyncMessageHandler extends Handler {
    final BookMarkSyncManager syncManager;
    
    SyncMessageHandler(BookMarkSyncManager bookMarkSyncManager){
        syncManager=bookMarkSyncManager;
    }
	@Override
	public final void handleMessage(Message msg) {
        // Once cancel is called, every message is dropped, image results included, until startSync
        // clears the flag.
        if (syncManager.cancelled == true) {
            return;
        }

        if (msg.what == BookMarkSyncPresenter.REQUEST_TYPE) {
            // An arg1 of 0 marks success. Any other value is a failure and is passed to the error
            // report as text.
            if (msg.arg1 == 0 && msg.getData() != null) {
                Bundle data = msg.getData();
                try {
                    BookMarkList userBookMarks = (BookMarkList) data.getSerializable("user");
                    BookMarkList recentReadBookMarks = (BookMarkList) data.getSerializable("sys");
                    BookMarkDbManager remoteBookMarkDb = BookMarkDbManager.getInstance();
                    RecentReadSaver recentReadSaver = new RecentReadSaver(syncManager.context);
                    BookMarkSyncThread syncThread = new BookMarkSyncThread(syncManager, recentReadSaver, recentReadBookMarks, remoteBookMarkDb, userBookMarks);
                    syncThread.setPriority(Thread.MIN_PRIORITY);
                    syncThread.start();
                } catch (Exception e) {
                    syncManager.sendResultBroadcast(false, -1);
                    // The parentheses add the offset to the code before it is joined to the
                    // prefix, so the id ends with the code plus two.
                    String id = String.valueOf(AppConstants.errorPrefix) + (AppConstants.bookMarkErrorCode + 2);
                    ErrorInfo errorInfo = new ErrorInfo("System", id);
                    ErrorReporter.getInstance().report(syncManager.context, errorInfo, null, e);
                }

            } else {
                // Only -1 shows the network toast; other failures give only the broadcast and the
                // report.
                if (msg.arg1 == -1) {
                    Toast.makeText(syncManager.context, syncManager.context.getString(R.string.network_error_hint),
                            Toast.LENGTH_LONG).show();
                }
                syncManager.sendResultBroadcast(false, -1);
                String id = String.valueOf(AppConstants.errorPrefix) + (AppConstants.bookMarkErrorCode + 1);
                ErrorInfo errorInfo = new ErrorInfo("Service", id);
                ErrorReporter.getInstance().report(syncManager.context, errorInfo, String.valueOf(msg.arg1));
            }
        } else if (msg.what == 1) {

            Bundle bundle = msg.getData();
            String str_imageUri = null;
            String str_imagePath = null;
            if (bundle != null) {
                str_imageUri = bundle.getString("image_uri");
                str_imagePath = bundle.getString("image_path");
            }

            // The broadcast is sent only when the returned path equals, ignoring case, the cached
            // path derived from the URI.
            if (str_imagePath != null && str_imageUri != null
                    && str_imagePath.equalsIgnoreCase(ImageNameUtils.getCachedImagePath(str_imageUri))) {
                if (syncManager.context != null) {
                    final String BROADCAST_ACTION = "action_localbookshelf_update_imagecom.mirotra.client";
                    Intent intent = new Intent(BROADCAST_ACTION);
                    syncManager.context.sendBroadcast(intent);
                }
            }
        }
	}
}
