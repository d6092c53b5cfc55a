/*
 * Play-key callbacks that forward both short and long presses to the reader's TTS listener as a
 * play-button press. Both press types share one 300 ms debounce on lastTouchTime.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.PlayKeyCallback;
import com.obletec.bplusc.reader.ToolbarButton;

import java.util.Date;

final class PlayKeyListener implements PlayKeyCallback
{
	final BookReader reader;

	PlayKeyListener(BookReader reader)
	{
		this.reader = reader;
	}

	@Override
	public final void onPlayLongClick()
	{
		if (this.reader.bookmarkPopup != null)
		{
			// A long press stops current speech before the debounce check, so speech stops even
			// when the forwarded press is ignored.
			this.reader.stopSpeaking2();
			long time = this.reader.lastTouchTime;
			this.reader.lastTouchTime = new Date().getTime();
			// ignore presses closer than 300 ms to the previous one
			if (this.reader.lastTouchTime - time > 300L)
				this.reader.bookmarkPopup.onTtsAction(ToolbarButton.TTSPLAYBUTTON);
		}
	}

	@Override
	public final void onPlayClick()
	{
		if (this.reader.bookmarkPopup != null)
		{
			long time = this.reader.lastTouchTime;
			this.reader.lastTouchTime = new Date().getTime();
			// lastTouchTime is updated even for ignored presses. For example, presses at 1000,
			// 1250 and 1500 ms forward only the first, because each gap is 250 ms.
			if (this.reader.lastTouchTime - time > 300L)
				this.reader.bookmarkPopup.onTtsAction(ToolbarButton.TTSPLAYBUTTON);
		}
	}
}
