/*
 * On any group click, asks the page to refresh by posting an empty message with what 0 to its
 * mRefreshHandler after 10 ms. It returns false so the list still expands or collapses the group
 * itself.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.view.View;
import android.widget.ExpandableListView;

final class GroupClickListener implements ExpandableListView.OnGroupClickListener {

	final RecentlyReadPage page;

	GroupClickListener(RecentlyReadPage page) {
		this.page = page;
	}

	@Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
		page.mRefreshHandler.sendEmptyMessageDelayed(0, 10);
		return false;

    }
}
