/*
 * Cancels and clears the bookshelf's running task when one exists, then hides the bookshelf's
 * progress display in every case, even with no task running.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.view.CancelListener;

/**
 * 取消书架当前任务
 */
final class CancelCallback2 implements CancelListener 
{
	final Bookshelf bookshelf;

	CancelCallback2(Bookshelf bookshelf) 
	{
		this.bookshelf = bookshelf;
	}

	public void cancel() 
	{
		if (bookshelf.runningTask != null) 
		{
            bookshelf.runningTask.cancel();
			bookshelf.clearRunningTask();
		}
		bookshelf.hideProgress();
	}
}
