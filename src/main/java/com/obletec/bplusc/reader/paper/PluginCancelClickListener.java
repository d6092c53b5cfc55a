/*
 * Cancel button listener for the plugin-ready dialog built by the receiver. A click only dismisses
 * that dialog and does not start the plugin.
 */
package com.obletec.bplusc.reader.paper;

import android.view.View;

import com.obletec.bplusc.plugin.PluginDialog;

final class PluginCancelClickListener implements android.view.View.OnClickListener {
	/** 所属 PaperActionReceiver 主类 */
	final PaperActionReceiver outer;

	private final PluginDialog dialog;

	PluginCancelClickListener(PaperActionReceiver outer,
			PluginDialog dialog) {
		this.outer = outer;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
