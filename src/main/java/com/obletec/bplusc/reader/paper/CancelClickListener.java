/*
 * Refreshes the reader's speech view and then dismisses its network error dialog, reaching the
 * reader through the shared TtsStateListener.
 */
package com.obletec.bplusc.reader.paper;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	final TtsStateListener listener;

	CancelClickListener(TtsStateListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onClick(View v) {
		this.listener.reader.refreshTtsView();

		this.listener.reader.networkErrorDialog.dismiss();
	}
}
