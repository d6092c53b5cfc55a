/*
 * Reacts to the main-menu exit request for RecentlyReadPage and always sets mExit. Outside delete
 * mode it finishes the parent with mRestoreData true, unless a delete confirmation is showing. In
 * delete mode it does not exit: it sets mRestoreData to false, shows the edit button again, leaves
 * delete mode, hides the cancel view, decrements mTabCount and reloads the data.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.view.View;

import com.obletec.bplusc.reader.ui.mainscreen.ScreenCallback;

/**
 * 主菜单退出回调
 */
final class ScreenCallbackAdapter implements ScreenCallback {

		final RecentlyReadPage page;

		ScreenCallbackAdapter(RecentlyReadPage page) {
			this.page = page;
		}

		@Override
		public void onExit() {
			page.mExit = true;

            if (!page.mDelete) {
                if (!page.deleteConfirmShowing) {
                    page.mRestoreData = true;
                    page.mParent.finish();
                }
            } else {
                page.mRestoreData = false;
                page.mEditButton.setVisibility(View.VISIBLE);
                RecentlyReadPage.handleDeleteModeClick();
                page.hideCancelView();
                page.mTabCount--;
                page.notifyChangeDBData();
            }
		}
	}
