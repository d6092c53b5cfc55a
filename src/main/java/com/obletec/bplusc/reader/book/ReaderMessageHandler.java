package com.obletec.bplusc.reader.book;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.reader.ToolbarButton;

final class ReaderMessageHandler extends Handler
{
	final BookReader reader;

	ReaderMessageHandler(BookReader reader)
	{
		this.reader = reader;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		// chapterCount counts retries here. Errors are ignored when not speaking or when errorCode
		// is -1. Up to 5 restarts are tried; the 6th failure resets the count.
		case 1:
			if (!this.reader.isSpeaking || (msg.getData().getInt("errorCode") == -1))
				break;
			BookReader currentReader = this.reader;
			currentReader.chapterCount = (1 + currentReader.chapterCount);
			if (this.reader.chapterCount <= 5)
			{
				this.reader.restartPlayback();
			}
			else
			{
				// too many retries: give up and fall back to local voice if possible
				this.reader.chapterCount = 0;
				if (this.reader.ttsErrorDialog != null)
					this.reader.ttsErrorDialog.dismiss();
				// Fall back to the local voice only when the online voice is in use and the
				// TTS plugin is installed.
				if ((this.reader.useOnlineVoice) && (PluginUtils.isTtsInstalled()))
					this.reader.bookmarkPopup.onTtsAction(ToolbarButton.TTS_LOCAL);
			}
			break;
		case 2:
			if (this.reader.speechSynthesizer != null)
			{
				// Destroy the synthesizer before dropping the reference.
				this.reader.speechSynthesizer.destroy();
				BookReader.releaseSpeechSynthesizer(this.reader);
			}
			break;
		case 3:
			if (this.reader.toolsBar == null || this.reader.toolsBar.isHidden())
				break;
			// Uses closeImmediately when this reader is not the current activity.
			if (BookReader.getCurrentActivity() != this.reader)
				this.reader.toolsBar.hide();
			else
				this.reader.toolsBar.show();
			break;
		default:
			break;
		}
	}
}
