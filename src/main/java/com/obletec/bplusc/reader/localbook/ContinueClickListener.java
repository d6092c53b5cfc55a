package com.obletec.bplusc.reader.localbook;

import android.view.View;

import com.obletec.bplusc.reader.ReaderAudioManager;

/**
 * Cancel button of the no-network dialog. Nothing plays after it: it clears isSpeaking, reports
 * playback stopped and closes the dialog.
 */
final class ContinueClickListener implements android.view.View.OnClickListener
{
    final LocalBookActionHandler owner;

    ContinueClickListener(LocalBookActionHandler handler)
    {
        super();
        owner = handler;
    }
    @Override
    public final void onClick(View view)
    {
        owner.reader.isSpeaking = false;
        ReaderAudioManager.getInstance(LocalBookReader.instance).showPaused();
        owner.reader.networkErrorDialog.dismiss();
    }
}
