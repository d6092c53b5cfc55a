/*
 * Handles the confirm button of the first-use TTS dialog. It clears the reader's first-read flag,
 * opens the toolbar's TTS panel rather than starting reading, and dismisses the dialog.
 */
package com.obletec.bplusc.reader.paper;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

/**
 * 首次朗读提示框的确认按钮监听.
 */
final class TtsFirstReadOkListener implements View.OnClickListener
{
    
    @Override
    public final void onClick(View view)
    {
        this.owner.reader.setTtsFirstRead(false);
        this.owner.reader.toolbar.openTtsPanel();
        dialog.dismiss();
    }
    
    TtsFirstReadOkListener(ReaderToolbarListener owner,
            ReaderAlertDialog dialog)
    {
        super();
        this.owner = owner;
        this.dialog = dialog;
    }
    
    
    final ReaderToolbarListener owner;
    private final ReaderAlertDialog dialog;
}
