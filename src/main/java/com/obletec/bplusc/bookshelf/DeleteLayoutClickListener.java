/*
 * Records the delete statistics event and closes the detail dialog. It then opens the single-book
 * delete confirmation through a new BookshelfDeleteHelper whose folder callback wraps this dialog.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

import com.obletec.bplusc.util.StatisticsUtil;

final class DeleteLayoutClickListener implements View.OnClickListener {
	final LocalBookDetailDialog owner;

	DeleteLayoutClickListener(LocalBookDetailDialog owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		// 删除点击事件的统计
		StatisticsUtil.getInstance();
	    StatisticsUtil.onEvent(owner.context,"bs_longPC_delete","");
		owner.dismiss();
		new BookshelfDeleteHelper(owner.context,new BookShelfFolderCallback(owner)).showDeleteDialog(owner.bookItem);
	}
}
