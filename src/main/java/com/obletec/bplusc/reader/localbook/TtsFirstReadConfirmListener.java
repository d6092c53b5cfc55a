/*
 * Click handler for the confirm button of the first read-aloud prompt: it dismisses the prompt
 * first, then asks the owning reader to open voice pack management.
 */
package com.obletec.bplusc.reader.localbook;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

/**
 * 首次朗读提示框的确认按钮：opens the voice pack management.
 */
final class TtsFirstReadConfirmListener implements View.OnClickListener {

	final LocalBookReader reader;
	private final ReaderAlertDialog dialog;

	TtsFirstReadConfirmListener(LocalBookReader reader, ReaderAlertDialog dialog) {
		this.reader = reader;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
		reader.showTtsManagement();
	}
}
