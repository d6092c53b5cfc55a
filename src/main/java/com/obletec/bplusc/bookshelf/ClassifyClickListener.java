/*
 * Handles the folder action of the book detail dialog. It records a statistics event, then either
 * creates a folder for the book or lets the user pick an existing one, and closes the detail
 * dialog.
 */
package com.obletec.bplusc.bookshelf;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obletec.bplusc.bookshelf.folder.FolderCreateDialog;
import com.obletec.bplusc.bookshelf.folder.FolderSelectDialog;
import com.obletec.bplusc.util.StatisticsUtil;
import com.mirotra.client.R;

import java.util.ArrayList;
import java.util.List;

final class ClassifyClickListener implements View.OnClickListener {
	final LocalBookDetailDialog owner;

	ClassifyClickListener(LocalBookDetailDialog owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		// 分类点击事件的统计
		StatisticsUtil.getInstance();
	    StatisticsUtil.onEvent(owner.context,"bs_longPC_classTo","");
		// With no folders yet, FolderCreateDialog gets a one-item list holding this book.
		if(BookshelfManager.getInstance(owner.context).getFolders().size() == 0)
		{
			List list = new ArrayList();
			list.add(owner.bookItem);
			FolderCreateDialog folderCreateDialog = new FolderCreateDialog(owner.context, list);
			folderCreateDialog.show();
		} 
		else
		{
			// The picker is laid out like the delete dialog: full screen width, bottom gravity,
			// 0.95 alpha and 0.25 dim.
			FolderSelectDialog folderSelectDialog = new FolderSelectDialog(owner.context, owner.bookItem, owner.folderManager);
			DisplayMetrics dm = owner.getContext().getResources().getDisplayMetrics();
			WindowManager.LayoutParams lp = folderSelectDialog.getWindow().getAttributes();
			lp.dimAmount = 0.25f;
			lp.alpha = 0.95f;
			lp.width = dm.widthPixels; // 设置宽度
			folderSelectDialog.getWindow().setAttributes(lp);
			folderSelectDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			Window window = folderSelectDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.mystyle);			// 设置窗口弹出动画
			folderSelectDialog.setCanceledOnTouchOutside(true);
			folderSelectDialog.show();
		}
		// The detail dialog is dismissed after the new dialog is shown, in both branches.
		owner.dismiss();
	}
}
