/*
 * Receives request results on the owner's message handler and turns each one into a redraw of
 * RecentlyReadView. msg.what names the request, and msg.arg1 carries the result code, which is
 * compared as text. Cancelled results, network failures, code 7071 and codes that have an error
 * message are handled first, and each ends in refreshView(null). Only what remains reaches the
 * per-request switch, which may load the server list, update a cover image, delete the selected
 * item or clear all items.
 */
package com.obletec.bplusc.recentlyread;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.database.BookMarkDbManager;
import com.obletec.bplusc.database.form.BookMarkList;
import com.obletec.bplusc.presenter.BookMarkSyncPresenter;
import com.obletec.bplusc.view.ErrorDialog;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.view.RecentlyReadItem;
import com.mirotra.client.R;

final class RecentlyReadHandler extends Handler {
    final RecentlyReadView owner;

    RecentlyReadHandler(final RecentlyReadView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void handleMessage(final Message msg) {
        super.handleMessage(msg);
        final int requestCode = msg.what;
        final String resultCode = String.valueOf(msg.arg1);

        // This is checked before anything else, so the one result that arrives after a cancel only
        // redraws; the flag is then reset so the next result is handled normally.
        if (owner.requestCancelled) {
            owner.hideAllHints();
            owner.requestCancelled = false;
            owner.refreshView(null);
            return;
        }

        // Without a parent activity no toast or dialog can be shown, so the result is dropped.
        if (owner.mParent == null) {
            return;
        }

        if (resultCode != null && resultCode.equalsIgnoreCase("-1")) {
            owner.hideAllHints();
            Toast.makeText(owner.mParent, owner.mParent.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
            owner.refreshView(null);
            return;
        }

        if (resultCode != null && resultCode.equalsIgnoreCase("7071")) {
            owner.hideAllHints();
            // At most one error dialog is shown at a time. Its ResendCallback carries this request
            // code, so a retry can send the same sync again.
            if (!ErrorDialog.isShowing(owner.mParent)) {
                ErrorDialog errorDialog = new ErrorDialog(owner.getContext());
                errorDialog.showError(resultCode,  new ResendCallback(this, requestCode));
            }

            owner.refreshView(null);
            return;
        }

        owner.hideAllHints();

        // Codes 0 and 9009 pass this filter only when ErrorMessages has a message for them. Code
        // 3114, and any code without a message, only redraws; every other code with a message
        // shows it as a toast. So only 0 or 9009 with a known message reaches the switch below.
        if ((resultCode != null
                && !resultCode.equals("0") && !resultCode.equals("9009") &&
                !resultCode.equals("3114"))
                && ErrorMessages.getMessage(resultCode) != null) {
            // show the Error message
            Toast.makeText(owner.mParent, ErrorMessages.getMessage(resultCode), Toast.LENGTH_SHORT).show();
            owner.refreshView(null);
            return;
        } else if (resultCode != null
                && (resultCode.equals("3114") || ErrorMessages.getMessage(resultCode) == null)) {
            //nothing show
            owner.refreshView(null);
            return;
        }

        switch (requestCode)
        {
            case 1:
                try {
                    final Bundle data = msg.getData();
                    if (owner.historyAdapter != null) {
                        // The bundle keys image_uri and image_path are filled by the sender. Any
                        // exception here is printed, and the list is still redrawn.
                        owner.historyAdapter.updateImage(data.getString("image_uri"), Uri.parse(data.getString("image_path")));
                        owner.historyAdapter.notifyDataSetChanged();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                owner.refreshView(null);
                break;
            case BookMarkSyncPresenter.REQUEST_TYPE:
                if (owner.requestCancelled) {
                    owner.refreshView(null);
                    return;
                }

                final BookMarkList recentlyReadHistoryList;
                // hasServerData changes only on code 0: it is true when the bundle's "sys" entry
                // holds a list and false when it is absent. ResendCallback retries only while it
                // is false, and other codes leave it unchanged and pass null to refreshView.
                if (resultCode != null && resultCode.equals("0")) {
                    final Bundle data = msg.getData();
                    recentlyReadHistoryList = (BookMarkList) data.getSerializable("sys");
                    if (recentlyReadHistoryList == null) {
                        owner.hasServerData = false;
                    } else {
                        owner.hasServerData = true;
                    }
                } else {
                    recentlyReadHistoryList = null;
                }

                owner.hideCancelView();
                owner.resetContentView();
                owner.refreshView(recentlyReadHistoryList);
                break;
            case 38:
                if (owner.historyAdapter != null) {
                    RecentlyReadItem deletedItem = (RecentlyReadItem) owner.historyAdapter.getItem(owner.selectedPosition);
                    if (deletedItem != null) {
                        // delete BookMark from db.
                        String bookId = deletedItem.itemKey.split("\\|")[0];
                        BookMarkDbManager.getInstance().deleteByContentId(bookId);
                        new RecentReadSaver(owner.mParent).remove(bookId);
                        // selectedPosition is an int, so this removes by index the row that the
                        // long-click listener recorded. refreshView then rebuilds the rows from
                        // RecentReadSaver, where the book was just removed.
                        owner.historyItems.remove(owner.selectedPosition);
                    }
                    owner.refreshView(null);
                }
                break;
            case 39:
                if (owner.historyItems != null && owner.historyAdapter != null) {
                    // The shared list is emptied and handed to the adapter before the empty hint
                    // is drawn.
                    owner.historyItems.clear();
                    owner.historyAdapter.updateItems(owner.historyItems);
                    owner.refreshView(null);
                }
                break;
            default:
                owner.refreshView(null);
        }
    }
}
