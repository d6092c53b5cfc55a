/*
 * Click handler for the cancel button of the first read-aloud prompt: it dismisses the prompt
 * first, then calls showTtsMenu(true) on the reader that owns it.
 */
package com.obletec.bplusc.reader.localbook;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

/**
 * 首次朗读提示框的取消按钮：reads aloud with the online voice.
 */
final class TtsFirstReadCancelListener implements View.OnClickListener {

	final LocalBookReader reader;
	private final ReaderAlertDialog dialog;

	TtsFirstReadCancelListener(LocalBookReader reader, ReaderAlertDialog dialog) {
		this.reader = reader;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
		reader.showTtsMenu(true);
	}
}
