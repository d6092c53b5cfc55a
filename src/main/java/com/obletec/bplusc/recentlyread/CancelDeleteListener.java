/*
 * Dismisses the confirmation dialog it was built with and leaves the recent-reading records as
 * they are.
 */
package com.obletec.bplusc.recentlyread;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

/**
 * 描述：不清空，关闭确认框
 */
final class CancelDeleteListener implements View.OnClickListener
{
    final RecentlyReadView owner;

    private final ReaderAlertDialog dialog;

    CancelDeleteListener(RecentlyReadView owner, ReaderAlertDialog dialog)
    {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
    }
}
