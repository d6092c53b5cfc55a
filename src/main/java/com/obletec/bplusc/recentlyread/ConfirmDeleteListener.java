/*
 * Clears the recent-reading history on confirmation. It closes the dialog, clears the bookmarks in
 * the database, saves an empty list through RecentReadSaver, and then notifies the owning view
 * with message 39.
 */
package com.obletec.bplusc.recentlyread;

import android.view.View;

import com.obletec.bplusc.database.BookMarkDbManager;
import com.obletec.bplusc.database.form.BookMarkList;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

/**
 * 描述：确认清空：删除全部最近阅读，再清空列表（消息39）
 */
final class ConfirmDeleteListener implements View.OnClickListener
{
    final RecentlyReadView owner;

    private final ReaderAlertDialog dialog;

    ConfirmDeleteListener(RecentlyReadView owner, ReaderAlertDialog dialog)
    {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
        BookMarkDbManager.getInstance().clearBookmarks();
        new RecentReadSaver(owner.mParent).save(new BookMarkList());
        // The message is skipped when the owner has no handler; by then the data has already been
        // cleared.
        if (owner.messageHandler != null)
        {
            owner.messageHandler.sendEmptyMessage(39);
        }
    }
}
