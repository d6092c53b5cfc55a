/*
 * Handles the cancel button of the first-use TTS dialog: reading starts anyway through the owner's
 * reader, and only then is the dialog dismissed.
 */
package com.obletec.bplusc.reader.paper;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

/**
 * 首次朗读提示框的取消按钮监听.
 */
final class TtsFirstReadCancelListener implements View.OnClickListener
{
    
    @Override
    public final void onClick(View view)
    {
        this.owner.reader.startTtsReading();
        dialog.dismiss();        
    }
    
    TtsFirstReadCancelListener(ReaderToolbarListener owner,
            ReaderAlertDialog dialog)
    {
        super();
        this.owner = owner;
        this.dialog = dialog;
    }
    
    
    /**
     * The owner gives access to the reader, and the dialog is kept so the click can close it.
     */
    final ReaderToolbarListener owner;
    private final ReaderAlertDialog dialog;
}
