/*
 * Routes toolbar TTS actions to the reader: timers, the more-voices panel, play/pause driven by
 * the synthesizer's tts_play_state parameter, stop, and switching between local and online voices.
 * onReaderAction selects a voice. Both methods end by saving voice settings. Pressing play with
 * the online voice and no network opens a dialog whose retry and cancel listeners act on this
 * listener's reader.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.reader.ReaderActionListener2;
import com.obletec.bplusc.reader.ReaderAudioManager;
import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;
import com.obletec.bplusc.util.Logger;
import com.mirotra.client.R;

final class TtsControlListener implements ReaderActionListener2
{
	final BookReader reader;

	TtsControlListener(BookReader reader)
	{
		this.reader = reader;
	}

	@Override
	public final void onTtsAction(ToolbarButton type)
	{
		Logger.debug(this.reader.logTag, "zxc tts type = " + type.toString());
		switch (type)
		{
		// 1.timer
		case TIMER60:
		case TIMER120:
		case TIMER10:
		case TIMER30:
			// All four timer buttons share selectTimer, which receives the pressed button to tell
			// them apart.
			BookReader.selectTimer(this.reader, type);
			break;
		// 2.voice selector
		case TTSMOREBUTTON:
		{
			if (this.reader.ttsMoreView != null)
				this.reader.ttsMoreView.showMoreLayout();
		}
			break;
		// 3.player
		case TTSPLAYBUTTON:
		{
			// With no synthesizer, the play button does nothing apart from the settings save.
			if (this.reader.speechSynthesizer != null)
			{
				String isPlay = this.reader.speechSynthesizer.getParameter("tts_play_state");
				// States 1 and 2 pause on click, 3 resumes and 4 restarts. Any other state falls
				// through and does nothing.
				if (isPlay.equals("2") || isPlay.equals("1"))
				{
					// 播放标志位为true，则点击时暂停
					this.reader.speechSynthesizer.pauseSpeaking();
					// isSpeaking stays true during a pause, and isBusy is what marks the pause.
					this.reader.isSpeaking = true;
					this.reader.isBusy = true;
					if (this.reader.ttsMoreView != null)
						this.reader.ttsMoreView.setPlayStatus(false, false);
					ReaderAudioManager.getInstance(this.reader.appContext).showPaused();
				}
				else
				{
					// no network while reading online: offer a retry
					if (this.reader.useOnlineVoice && !NetworkManager.getInstance().isNetworkAvailable())
					{
						// The old dialog is dismissed before bottomMenuView is overwritten, so it
						// is not left on screen without a reference.
						if (this.reader.bottomMenuView != null && this.reader.bottomMenuView.isShowing()){
							this.reader.bottomMenuView.dismiss();
						}
						ReaderAudioManager.getInstance(this.reader.appContext).showPaused();
						NetworkErrorView v = new NetworkErrorView(this.reader);
						// Stored in bottomMenuView because both the retry and cancel listeners
						// dismiss the dialog through that field.
						this.reader.bottomMenuView = new ReaderAlertDialog(this.reader, 2);
						this.reader.bottomMenuView.setContent(v).setPositiveButton(R.string.button_retry, new NetworkRetryClickListener(this)).setNegativeButton(R.string.button_cancel, new CancelDialogClickListener(this));
						this.reader.bottomMenuView.setCancelable(true);
						this.reader.bottomMenuView.show();
					}
					else
					{
						if (isPlay.equals("3"))
						{
							// After a relayout, the paused position is not resumed. Speech starts
							// over through startSpeaking, with isNetworkAvailable forced false for
							// that call only and set back to true afterwards.
							if (this.reader.isRelayouting)
							{
								BookReader.clearBusyFlag(this.reader);
								this.reader.isNetworkAvailable = false;
								this.reader.startSpeaking();
								this.reader.isNetworkAvailable = true;
							}
							else
								this.reader.speechSynthesizer.resumeSpeaking();
							// 播放标志位为false，则点击时播放
							this.reader.isSpeaking = true;
							this.reader.isBusy = false;
							if (this.reader.ttsMoreView != null)
							{
								this.reader.ttsMoreView.setPlayStatus(true, false);
							}
							ReaderAudioManager.getInstance(this.reader.appContext).showPlaying();
						}
						else if (isPlay.equals("4"))
						{
							// Stops and starts speech from scratch rather than resuming.
							this.reader.stopSpeaking2();
							this.reader.startSpeaking();
							ReaderAudioManager.getInstance(this.reader.appContext).showPlaying();
						}
					}
				}
			}
		}
			break;

		case TTSFINISHBUTTON:
			this.reader.stopSpeaking2();
			// 更新工具条的图标
			if (this.reader.toolsBar != null && this.reader.toolsBar.hasActiveView())
				this.reader.toolsBar.refreshProgress();
			if (this.reader.toolsBar != null && !this.reader.toolsBar.isHidden())
				this.reader.toolsBar.show();
			break;
		case TTS_LOCAL:
			Logger.debug(this.reader.logTag, "zxc tts type = TTS_LOCAL in");
			// The event is tracked before the voice source is switched.
			this.reader.startTrackOnEvent("book_readA_offlRead", "");
			this.reader.switchVoiceSource(false);
			break;
		case TTS_ONLINE:
			Logger.debug(this.reader.logTag, "zxc tts type = TTS_ONLINE in");
			this.reader.startTrackOnEvent("book_readA_onliRead", "");
			this.reader.switchVoiceSource(true);
			break;
		default:
			break;
		}
		// Runs after every case, including default and the no-synthesizer path.
		this.reader.saveVoiceSettings();
	}

	@Override
	public final void onReaderAction(ToolbarButton type)
	{
		// Voice selection is saved straight away, the same as TTS actions.
		this.reader.selectVoice(type);
		this.reader.saveVoiceSettings();
	}
}
