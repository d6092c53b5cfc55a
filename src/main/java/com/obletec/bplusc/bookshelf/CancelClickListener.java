/*
 * Click listener that only dismisses the owning book detail dialog.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	final LocalBookDetailDialog owner;

	CancelClickListener(LocalBookDetailDialog owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.dismiss();
	}
}
