/*
 * Play button listener for the video-plugin dialog. A click dismisses the dialog and, only if the
 * web view has stored play parameters, starts the reader's video player with them.
 */
package com.obletec.bplusc.reader.paper;

import android.view.View;

import com.obletec.bplusc.plugin.VideoPluginDialog;
import com.obletec.bplusc.web.JSWebView;

final class VideoPlayClickListener implements android.view.View.OnClickListener {
	/** 所属 PaperActionReceiver 主类 */
	final PaperActionReceiver outer;

	private final VideoPluginDialog dialog;

	VideoPlayClickListener(PaperActionReceiver outer,
			VideoPluginDialog dialog) {
		this.outer = outer;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		if (JSWebView.playViedoparams != null) {
			outer.reader.startVideoPlayer(JSWebView.playViedoparams);
		}
	}
}
