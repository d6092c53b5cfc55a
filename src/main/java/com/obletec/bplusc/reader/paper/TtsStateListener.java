/*
 * Routes the paper reader's speech toolbar actions to the shared MnPaperReader: engine switching,
 * play, pause and resume, the more menu, finishing, and sleep timers. The play button branches on
 * the engine's tts_play_state string. In online mode without a network, it raises a retry/cancel
 * dialog whose listeners hold this object so they can reach the reader. Every action and every
 * release ends with a toolbar refresh.
 */
package com.obletec.bplusc.reader.paper;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.reader.ReaderActionListener;
import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.reader.book.NetworkErrorView;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;
import com.obletec.bplusc.util.Logger;
import com.mirotra.client.R;

final class TtsStateListener implements ReaderActionListener {
	final MnPaperReader reader;

	TtsStateListener(MnPaperReader reader) {
		this.reader = reader;
	}

	@Override
	public final void handleAction(ToolbarButton button) {
		switch (button) {
		case TTS_ONLINE:
			this.reader.switchTtsEngine(true);
			break;
		case TTS_LOCAL:
			this.reader.switchTtsEngine(false);
			break;
		case TTSPLAYBUTTON:
			if (this.reader.ttsEngine != null) {
				// The play state arrives as a string: "1" or "2" pauses, "3" resumes, and "4"
				// stops and advances a page, while any other value leaves playback untouched.
				String playState = this.reader.ttsEngine.getParameter("tts_play_state");
				Logger.debug("zc","playState="+playState);
				if (playState.equals("2") || playState.equals("1")) {
					this.reader.ttsEngine.pauseSpeaking();
					MnPaperReader.updateTtsState();
					this.reader.refreshTtsView();
					this.reader.ttsPaused = true;
					if (this.reader.ttsMoreView != null) {
						this.reader.ttsMoreView.updatePlayButton(false,
								false);
					}
				}
				// online speech needs a network connection; offer a retry otherwise
				if (this.reader.onlineTtsMode
						&& !NetworkManager.getInstance().isNetworkAvailable()) {
					// Any dialog already showing is dismissed first, so only the new dialog
					// remains on screen.
					if ((this.reader.networkErrorDialog != null)
							&& (this.reader.networkErrorDialog.isShowing()))
						this.reader.networkErrorDialog.dismiss();

					NetworkErrorView errorView = new NetworkErrorView(this.reader);
					this.reader.networkErrorDialog = new ReaderAlertDialog(this.reader,
							2);
					this.reader.networkErrorDialog.setContent(errorView)
							.setPositiveButton(
									R.string.button_retry,
									new RetryClickListener(this))

							.setNegativeButton(
									R.string.button_cancel,
									new CancelClickListener(this));

					this.reader.networkErrorDialog.setCancelable(true);
					this.reader.networkErrorDialog.show();
					// This break leaves the switch and skips the resume and advance checks, yet
					// refreshToolbar below still runs.
					break;
				}
				if (playState
						.equals("3")) {
					this.reader.ttsEngine.resumeSpeaking();
					MnPaperReader.updateTtsState();
					this.reader.refreshTtsView();
					this.reader.ttsPaused = false;
					if (this.reader.ttsMoreView != null) {
						// The play button is shown from ttsRunning here, unlike the pause path,
						// which always passes false.
						this.reader.ttsMoreView.updatePlayButton(this.reader.ttsRunning,
								false);
					}
				} else if (playState
						.equals("4")) {
					this.reader.stopTts();
					MnPaperReader.updateTtsState();
					this.reader.readNextPage();
				}

			}
			break;
		case TTSMOREBUTTON:
			if (this.reader.ttsMoreView != null) {
				this.reader.ttsMoreView.showMoreMenu();
			}
			break;
		case TTSFINISHBUTTON:
			this.reader.stopTts();

			// The menu switch needs the popup to exist and be visible; showMenu then runs only if
			// the menu is not already shown.
			if ((this.reader.menuManager != null)
					&& (this.reader.menuManager.menuPopup != null)
					&& (this.reader.menuManager.menuPopup.isShowing())) {
				this.reader.menuManager.switchMenu(this.reader.ttsMoreView, button);
			}
			if ((this.reader.menuManager != null) && (!this.reader.menuManager.isMenuShown())) {
				this.reader.menuManager.showMenu();
			}
			break;
		case TIMER10:
		case TIMER30:
		case TIMER60:
		case TIMER120:
			// All four timer buttons share one call, and setTtsTimer receives the button itself to
			// tell the durations apart.
			this.reader.setTtsTimer(button);
			break;
		default:
			break;
		}
		this.reader.refreshToolbar();
	}

	@Override
	public final void handleActionRelease(ToolbarButton button) {
		this.reader.onToolbarRelease(button);

		this.reader.refreshToolbar();
	}

}
