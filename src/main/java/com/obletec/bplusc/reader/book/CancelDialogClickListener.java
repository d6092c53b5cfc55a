package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ReaderAudioManager;

final class CancelDialogClickListener implements View.OnClickListener 
{
	final TtsControlListener owner;

	CancelDialogClickListener(TtsControlListener owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(View v)
	{
		// Nothing plays after cancel: isSpeaking is cleared and paused is reported; play starts again.
		owner.reader.isSpeaking = false;
		ReaderAudioManager.getInstance(BookReader.instance).showPaused();
		owner.reader.bottomMenuView.dismiss();
	}
}
