/*
 * Click listener for an alert dialog button that only dismisses the dialog it was built with;
 * nothing on the bookshelf is changed.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

/**
 * 弹出框 点击取消/确认
 */
final class DialogCancelListener implements View.OnClickListener 
{
	final Bookshelf bookshelf;
	private final ReaderAlertDialog dialog;
 
    DialogCancelListener(Bookshelf bookshelf, ReaderAlertDialog dialog) 
    {
        this.bookshelf = bookshelf;
    	this.dialog = dialog;
    }
 
	public void onClick(View v) 
	{
		dialog.dismiss();	
	}
}
