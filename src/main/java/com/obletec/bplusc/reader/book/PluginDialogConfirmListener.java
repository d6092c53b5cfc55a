package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.plugin.PluginDialog;

/**
 * Confirm button for the voice plugin dialog. It dismisses the dialog and may switch the reading
 * voice to the unzipped plugin.
 */
final class PluginDialogConfirmListener implements View.OnClickListener {
    private final PluginDialog dialog;
    private final String pluginId;
    final ReaderReceiver receiver;

    PluginDialogConfirmListener(ReaderReceiver readerReceiver, PluginDialog pluginDialog, String pluginId) {
        this.receiver = readerReceiver;
        this.dialog = pluginDialog;
        this.pluginId = pluginId;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        // The voice is applied only if the reader still has chapter info and has shown its first
        // page at click time. The speed is read again from AppConfig first.
        if ((BookReader.instance instanceof BookReader) && this.receiver.reader.chapterInfo2 != null && this.receiver.reader.firstPageShown) {
            this.receiver.reader.voiceSpeed = AppConfig.getTtsSpeed();
            this.receiver.reader.setVoiceByCode(this.pluginId);
        }
    }
}
