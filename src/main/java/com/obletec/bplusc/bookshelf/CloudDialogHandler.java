/*
 * Handler owned by a CloudDialog that, on any message regardless of its what value, sets both
 * cloud option labels back to black, undoing the highlight set by a click.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.reader.ui.ThemeColors;
import com.mirotra.client.R;

final class CloudDialogHandler extends Handler {

	final CloudDialog dialog;
	CloudDialogHandler(CloudDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
    public void handleMessage(Message msg)
    {
		// Restore the default text colours
		dialog.cloudBakText.setTextColor(ThemeColors.getColor(R.color.black));
		dialog.cloudSyncText.setTextColor(ThemeColors.getColor(R.color.black));
    }
}
