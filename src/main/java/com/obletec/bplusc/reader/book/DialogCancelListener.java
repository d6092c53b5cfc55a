/*
 * When the dialog is cancelled, marks the reader as being on its cover page and stops speaking.
 */
package com.obletec.bplusc.reader.book;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
	final BookReader reader;

	DialogCancelListener(BookReader reader) {
		this.reader = reader;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		this.reader.isCoverPage = true;
		reader.stopSpeaking2();
	}
}
