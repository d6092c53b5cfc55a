/*
 * Records the delete statistics event, closes the detail dialog, and opens a ShareDialog built
 * from the book record's name, cover, ids, path, chapter and content type.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

import com.obletec.bplusc.reader.book.ShareDialog;
import com.obletec.bplusc.util.StatisticsUtil;

final class DeleteClickListener implements View.OnClickListener {
	final LocalBookDetailDialog owner;

	DeleteClickListener(LocalBookDetailDialog owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		// 删除点击事件的统计
		StatisticsUtil.getInstance();
	    StatisticsUtil.onEvent(owner.context,"bs_longPC_delete","");
		owner.dismiss();
		// A new ShareDialog is made only when none exists or the last one is no longer showing, so
		// repeated clicks don't stack dialogs.
		if (owner.shareDialog == null
				|| !owner.shareDialog.isShowing()) {
			owner.shareDialog = new ShareDialog(owner.context,
					null,
					owner.bookItem.record.contentName, owner.bookItem.record.coverUrl, "1",
					owner.bookItem.record.contentId,
					owner.bookItem.record.filePath,
					owner.bookItem.record.chapterName,
					owner.bookItem.record.contentType
					);
			owner.shareDialog.show();
		}
	}
}
