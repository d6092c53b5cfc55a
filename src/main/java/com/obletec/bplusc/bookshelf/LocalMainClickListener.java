/*
 * Opens LocalMainActivity from the bookshelf activity and then posts event 6, with no payload, to
 * the bookshelf event centre.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Intent;
import android.view.View;

/** 
 *@ClassName: LocalMainClickListener
 */
final class LocalMainClickListener implements View.OnClickListener
{
	final Bookshelf bookshelf;

	LocalMainClickListener(Bookshelf bookshelf)
	{
		this.bookshelf = bookshelf;
	}

	@Override
	public void onClick(View v) 
	{
		Intent intent = new Intent(bookshelf.activity, LocalMainActivity.class);
		// Reorder-to-front brings an existing instance of the activity forward instead of stacking
		// a new one.
		intent  = intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		bookshelf.activity.startActivity(intent);
		BookshelfEventCenter.getInstance().post(null, 6);
	}
}
