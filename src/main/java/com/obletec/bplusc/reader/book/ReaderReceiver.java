/*
 * Handles the reader's broadcasts by action: plugin unzip completion, connectivity changes, a
 * media player start and a finished download. A completed font plugin reloads fonts and refreshes
 * the display settings view. A completed voice plugin offers a dialog whose confirm button applies
 * that voice. Connectivity changes clear the TTS error dialog and may restart online speech. A
 * finished download of this book adds its content id to bookNoteList, which
 * MebObserver.onDataLoaded checks.
 */
package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.plugin.PluginDialog;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.reader.TitleBar;
import com.obletec.bplusc.util.Logger;

final class ReaderReceiver extends BroadcastReceiver {
    final BookReader reader;

    ReaderReceiver(BookReader bookReader) {
        this.reader = bookReader;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("PLUGIN_UNZIP_COMPLETEDcom.mirotra.client".equals(action)) {
            String pluginId = intent.getStringExtra("PLUGIN_ID_TAG");
            String isSuccess = intent.getStringExtra("PLUGIN_IS_SUCCESS");
            // Any success value other than null, empty or "false" counts as success, so "true" and
            // "1" both pass.
            if (pluginId != null && isSuccess != null && !isSuccess.equals("") && !isSuccess.equals("false")) {
                // font plugin
                if (pluginId.startsWith("03")) {
                    // Fonts are reloaded from this fixed folder, and the settings view is
                    // refreshed only when displaySettingView exists.
                    FontManager.getInstance().loadFonts("/sdcard/com.mirotra.client/Fonts/");
                    if (this.reader.displaySettingView != null) {
                        FontManager.getInstance().getFontMap();
                        ReaderDisplaySettingView.onFinish();
                    }
                }
                // voice plugin
                if (pluginId.startsWith("04") && (CMActivity.getCurrentActivity() instanceof BookReader)) {
                    try {
                        // The voice dialog appears only once a first page was shown. Any exception
                        // from the plugin lookup or the dialog is caught, so the receiver keeps
                        // running.
                        if (this.reader.firstPageShown) {
                            PluginInfoData pluginInfo = PluginUtils.getPluginInfo(this.reader.appContext, pluginId);
                            // The dialog is built on the static BookReader.instance. Confirm
                            // receives the plugin id to apply, while cancel only dismisses the
                            // dialog.
                            PluginDialog pluginDialog = new PluginDialog(BookReader.instance);
                            pluginDialog.setPluginName(pluginInfo.pluginName);
                            PluginDialog dialog = pluginDialog.setConfirmListener(new PluginDialogConfirmListener(this, pluginDialog, pluginId));
                            dialog.setCancelListener(new PluginDialogDismissListener(this, pluginDialog));
                            pluginDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
            // The TTS error dialog is dismissed on every connectivity change, whether connected or
            // not.
            if (this.reader.ttsErrorDialog != null) {
                this.reader.ttsErrorDialog.dismiss();
            }
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) this.reader.appContext.getSystemService("connectivity")).getActiveNetworkInfo();
            // Only a connected active network counts; a null result means no network and skips
            // playback.
            if (activeNetworkInfo != null && activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                Logger.info("zc_3", "bookReader....CONNECTED=");
                // Local voice, paused speech, or a reader that is busy or relayouting leaves
                // playback as it is.
                if (this.reader.useOnlineVoice && this.reader.isSpeaking && !this.reader.isBusy && !this.reader.isRelayouting) {
                    this.reader.restartPlayback();
                }
            }
        } else if (action.equals("PLAY_MEDIAPLAYERcom.mirotra.client")) {
            // Reader speech is paused whenever this media player broadcast arrives.
            this.reader.pauseSpeaking2();
        } else if (action.equals("action_download_finishcom.mirotra.client")) {
            // equals is called on contentId, so it must be non-null; downloads of other books are
            // ignored.
            if (this.reader.contentId.equals(intent.getStringExtra("contentID"))) {
                TitleBar titleBar = this.reader.toolsBar.titleBar;
                TitleBar.releaseStatic();
                if (this.reader.bookNoteList != null) {
                    this.reader.bookNoteList.add(this.reader.contentId);
                }
            }
        }
    }
}
