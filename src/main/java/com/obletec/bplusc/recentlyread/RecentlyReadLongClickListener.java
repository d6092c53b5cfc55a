/*
 * On a long press, opens the item action dialog and records the pressed row in
 * owner.selectedPosition, which a later delete result uses; returning true consumes the press.
 */
package com.obletec.bplusc.recentlyread;

import android.view.View;
import android.widget.AdapterView;

final class RecentlyReadLongClickListener implements AdapterView.OnItemLongClickListener {

    final RecentlyReadView owner;

    RecentlyReadLongClickListener(final RecentlyReadView owner){
        this.owner = owner;
    }

    @Override
    public final boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        owner.showContextPopup();
        owner.selectedPosition = position;
        return true;
    }
}
