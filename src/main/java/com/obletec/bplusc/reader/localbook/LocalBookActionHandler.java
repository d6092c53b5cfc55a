/*
 * Routes toolbar presses to the LocalBookReader it wraps: TTS buttons go through onTtsAction and
 * other reader buttons through onReaderAction. It reads and writes the reader's shared speech
 * state (isSpeaking, paused, ttsLoading, networkErrorDialog) directly, and both entry points end
 * by saving voice settings. The play button reads the synthesizer's play state and then pauses,
 * starts or restarts speech. For an online voice with no network it instead opens a retry/cancel
 * dialog, and that dialog's listeners are given this handler so they can reach the reader.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.reader.ReaderActionListener2;
import com.obletec.bplusc.reader.ReaderAudioManager;
import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.reader.book.NetworkErrorView;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;
import com.mirotra.client.R;

final class LocalBookActionHandler implements ReaderActionListener2
{
    final LocalBookReader reader;

    LocalBookActionHandler(LocalBookReader localbookreader)
    {
        super();
        reader = localbookreader;
    }

    @Override
    public final void onTtsAction(ToolbarButton action)
    {
        switch (action)
        {
            case TTSFINISHBUTTON:
                reader.stopSpeech();
                // The two toolbar checks are independent: progress is refreshed only when a view
                // is active, and the bar is shown only if it was hidden, so finishing speech
                // always leaves an existing toolbar visible.
                if (reader.toolsBar != null && reader.toolsBar.hasActiveView())
                {
                    reader.toolsBar.refreshProgress();
                }
                if (reader.toolsBar != null && reader.toolsBar.isHidden())
                {
                    reader.toolsBar.show();
                }
                break;

            case TTSMOREBUTTON:
                if (reader.ttsMoreView != null)
                {
                    reader.ttsMoreView.showMoreLayout();
                }
                break;

            case TTSPLAYBUTTON:
                // With no synthesizer, the play button does nothing except the settings save after
                // the switch.
                if (reader.speechSynthesizer == null)
                {
                    break;
                }
                String param = reader.speechSynthesizer.getParameter("tts_play_state");
                // Play states "2" and "1" both pause. isSpeaking stays true alongside paused, and
                // TtsSynthesizerListener.onCompleted only continues reading while isSpeaking is
                // true.
                if (param.equals("2") || param.equals("1"))
                {
                    reader.speechSynthesizer.pauseSpeaking();
                    reader.isSpeaking = true;
                    reader.paused = true;
                    if (reader.ttsMoreView != null)
                    {
                        reader.ttsMoreView.setPlayStatus(false, false);
                    }
                    ReaderAudioManager.getInstance(reader.appContext).showPaused();
                    break;
                }
                // Online voice without network: offer retry or cancel
                if (reader.useOnlineVoice && !NetworkManager.getInstance().isNetworkAvailable())
                {
                    // Close any open dialog first, so the one stored in networkErrorDialog is the one
                    // the retry and cancel listeners dismiss.
                    if (reader.networkErrorDialog != null && reader.networkErrorDialog.isShowing())
                    {
                        reader.networkErrorDialog.dismiss();
                    }
                    // The paused state is shown before the dialog opens, since playback does not
                    // start on this path.
                    ReaderAudioManager.getInstance(reader.appContext).showPaused();
                    NetworkErrorView networkerrorview = new NetworkErrorView(reader);
                    reader.networkErrorDialog = new ReaderAlertDialog(reader, 2);
                    reader.networkErrorDialog.setView(networkerrorview).setPositiveButton(
                            R.string.button_retry, new ReconnectClickListener(this)).setNegativeButton(R.string.button_cancel,
                            new ContinueClickListener(this));
                    reader.networkErrorDialog.setCancelable(true);
                    reader.networkErrorDialog.show();
                    break;
                }
                // State "3" starts speech, and state "4" stops and then starts again. Any other
                // state changes nothing apart from the save below.
                if (param.equals("3"))
                {
                    // ttsLoading is false while startSpeech runs and true only after it returns.
                    reader.ttsLoading = false;
                    reader.startSpeech();
                    reader.ttsLoading = true;
                    reader.isSpeaking = true;
                    reader.paused = false;
                    if (reader.ttsMoreView != null)
                    {
                        reader.ttsMoreView.setPlayStatus(reader.isSpeaking, false);
                    }
                    ReaderAudioManager.getInstance(reader.appContext).showPlaying();
                } else if (param.equals("4"))
                {
                    reader.stopSpeech();
                    reader.startSpeech();
                    ReaderAudioManager.getInstance(reader.appContext).showPlaying();
                }
                break;

            case TTS_LOCAL:
                // The voice buttons switch between local and online synthesis, and the save below
                // persists the choice.
                reader.switchVoiceOnline(false);
                break;

            case TTS_ONLINE:
                reader.switchVoiceOnline(true);
                break;

            case TIMER10:
            case TIMER30:
            case TIMER60:
            case TIMER120:
                // All four timer buttons share one call and pass the pressed button, so setTimer
                // can tell the durations apart.
                reader.setTimer(action);
                break;

            default:
                break;
        }
        // Reached after every case, including the early breaks, so voice settings are saved on
        // each TTS button press.
        reader.saveVoiceSettings();
    }

    @Override
    public final void onReaderAction(ToolbarButton action)
    {
        // Non-TTS buttons are handled by the reader itself, and settings are then saved the same
        // way as in onTtsAction.
        reader.handleVoiceButton(action);
        reader.saveVoiceSettings();
    }
}
