/*
 * Relays folder screen events to the bookshelf: refresh reloads books, redraws the view, refreshes
 * the shelf adapter when present, then updates folder state; onUpdate reloads the folder and
 * onDismiss does nothing.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.bookshelf.folder.FolderListener;

/**
 * 文件夹界面的回调
 */
final class FolderCallback2 implements FolderListener
{
	final Bookshelf bookshelf;

	FolderCallback2(Bookshelf bookshelf)
	{
		this.bookshelf = bookshelf;
	}

	@Override
	public void refresh()
	{
		this.bookshelf.loadBooks();
        this.bookshelf.refreshView();

        if (bookshelf.shelfAdapter != null)
        {
			this.bookshelf.shelfAdapter.refresh();
		}

		this.bookshelf.refreshFolderState();
	}   

	@Override
	public void onUpdate()
	{
		this.bookshelf.reloadFolder();
		return;
	}

	@Override
	public void onDismiss()
	{
	}
}
