/*
 * Click handler that only dismisses the dialog it was built with; it keeps a reader reference but
 * does not use it.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

final class DialogDismissListener implements View.OnClickListener {
	private final ReaderAlertDialog dialog;
	final BookReader reader;

	DialogDismissListener(BookReader reader, ReaderAlertDialog dialog) {
		this.reader = reader;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		this.dialog.dismiss();
	}
}
