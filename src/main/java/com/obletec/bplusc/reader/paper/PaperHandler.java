/*
 * Handles messages posted for the paper reader. A message with what 1 carries an errorCode and
 * drives either a speech restart or a stop followed by fallback, and what 2 destroys and releases
 * the speech engine. Both cases read and write fields directly on the shared MnPaperReader.
 */
package com.obletec.bplusc.reader.paper;

import android.os.Handler;
import android.os.Message;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.reader.ToolbarButton;

final class PaperHandler extends Handler {
	final MnPaperReader reader;

	PaperHandler(MnPaperReader reader) {
		this.reader = reader;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (this.reader.ttsRunning) {
				int errorcode = msg.getData().getInt("errorCode");
				// retry up to five times, then fall back to local speech when available
				if (errorcode != -1) {
					// The count persists across messages, so errors one through five each restart
					// speech, while the sixth resets the count to zero and stops the controller.
					this.reader.ttsErrorCount = (1 + this.reader.ttsErrorCount);
					if (this.reader.ttsErrorCount > 5) {
						this.reader.ttsErrorCount = 0;
						if (this.reader.ttsController != null) {
							this.reader.ttsController.stop();
						}
						if ((this.reader.onlineTtsMode)
								&& (PluginUtils.isTtsInstalled())) {
							this.reader.ttsActionListener.handleAction(ToolbarButton.TTS_LOCAL);
						}
					} else {
						this.reader.restartTts();
					}
				}
			}

			break;
		case 2:
			if (this.reader.ttsEngine != null) {
				this.reader.ttsEngine.destroy();
				this.reader.releaseTtsEngine();
			}
			break;
		default:
			break;
		}
	}
}
