/*
 * Calls the reader's exitReader whenever the loading dialog it is set on is cancelled.
 */
package com.obletec.bplusc.reader.localbook;

import android.content.DialogInterface;

/**
 * Cancelling the loading dialog leaves the reader.
 */
final class LoadingCancelListener implements DialogInterface.OnCancelListener {

	final LocalBookReader reader;

	LoadingCancelListener(LocalBookReader reader) {
		this.reader = reader;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		reader.exitReader();
	}
}
