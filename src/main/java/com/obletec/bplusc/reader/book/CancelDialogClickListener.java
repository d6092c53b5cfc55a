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
		// Like a pause, cancel keeps isSpeaking true and reports paused, so play can resume later.
		owner.reader.isSpeaking = true;
		ReaderAudioManager.getInstance(BookReader.instance).showPaused();
		owner.reader.bottomMenuView.dismiss();
	}
}
