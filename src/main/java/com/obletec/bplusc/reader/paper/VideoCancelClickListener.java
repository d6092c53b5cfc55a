/*
 * Cancel button listener for the video-plugin dialog built by the receiver. A click only dismisses
 * the dialog, so no video player is started.
 */
package com.obletec.bplusc.reader.paper;

import android.view.View;

import com.obletec.bplusc.plugin.VideoPluginDialog;

final class VideoCancelClickListener implements android.view.View.OnClickListener {
	/** 所属 PaperActionReceiver 主类 */
	final PaperActionReceiver outer;

	private final VideoPluginDialog dialog;

	VideoCancelClickListener(PaperActionReceiver outer,
			VideoPluginDialog dialog) {
		this.outer = outer;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
