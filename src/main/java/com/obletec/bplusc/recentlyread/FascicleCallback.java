/*
 * Closes the owner's long-press dialog and then posts empty message 38 to the owner's handler, in
 * that order.
 */
package com.obletec.bplusc.recentlyread;

import android.view.View;

/**
 * 描述：长按一行弹出的操作框里点了删除：删除该行（消息38，删除长按的那一行）
 */
final class FascicleCallback implements View.OnClickListener
{
    final RecentlyReadView owner;

    FascicleCallback(RecentlyReadView owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        // Each step checks its field for null first, so a dialog or handler that is already gone
        // is simply skipped.
        if (owner.fascicleDialog != null)
        {
            owner.fascicleDialog.dismiss();
        }
        if (owner.messageHandler != null)
        {
            owner.messageHandler.sendEmptyMessage(38);
        }
    }
}
