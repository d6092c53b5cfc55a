/*
 * Confirm button listener for the plugin-ready dialog. A click dismisses the dialog, then asks the
 * receiver's reader to start the plugin whose id was passed in when the dialog was built.
 */
package com.obletec.bplusc.reader.paper;

import android.view.View;

import com.obletec.bplusc.plugin.PluginDialog;

final class PluginConfirmClickListener implements android.view.View.OnClickListener{
	
	/** 所属 PaperActionReceiver 主类 */
	final PaperActionReceiver outer;

	private final String pluginId;
	private final PluginDialog dialog;

	PluginConfirmClickListener(PaperActionReceiver outer,
									PluginDialog dialog,String pid) {
			this.outer = outer;
			this.dialog = dialog;
			pluginId = pid;
	}

	@Override
	public void onClick(View v) {
			dialog.dismiss();
			if (MnPaperReader.instance instanceof MnPaperReader) {
				outer.reader.startPlugin(pluginId);
			}
	}
}
