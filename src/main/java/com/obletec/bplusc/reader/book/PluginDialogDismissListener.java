/*
 * Cancel button listener for the voice plugin dialog built by ReaderReceiver. It only dismisses
 * the dialog, skipping the call when no dialog was given, and leaves the reader's voice unchanged.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.plugin.PluginDialog;

final class PluginDialogDismissListener implements View.OnClickListener {
    private final PluginDialog dialog;
    final ReaderReceiver receiver;

    PluginDialogDismissListener(ReaderReceiver readerReceiver, PluginDialog pluginDialog) {
        this.receiver = readerReceiver;
        this.dialog = pluginDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }
}
