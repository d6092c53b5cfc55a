/*
 * Robolectric tests of reading aloud in the local reader. Each test opens a small two-chapter
 * book, waits until it is loaded, taps the center and presses play, so every test starts with the
 * TTS panel open and the play state "1". The state is read from the synthesizer's "tts_play_state"
 * parameter: "1" while playing, "3" after a pause and "4" after a stop, as these tests use them.
 * Engine start-up is fired by hand through ShadowTextToSpeech. Timers run on the main looper's
 * virtual clock, and results are also checked through toasts, dialogs and the connectivity shadow.
 */
package com.obletec.bplusc.reader.localbook;

import static com.obletec.bplusc.reader.localbook.LocalBookFixture.book;
import static com.obletec.bplusc.reader.localbook.LocalBookFixture.fromShelf;
import static com.obletec.bplusc.reader.localbook.LocalBookFixture.idle;
import static com.obletec.bplusc.reader.localbook.LocalBookFixture.openAndLoad;
import static com.obletec.bplusc.reader.localbook.LocalBookFixture.tapCenter;
import static com.obletec.bplusc.reader.localbook.LocalBookFixture.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mirotra.client.R;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.plugin.TTSManagement;
import com.obletec.bplusc.reader.ToolbarButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** LR7: reading aloud through the speech replacement, from the tool bar's play button. */
@RunWith(RobolectricTestRunner.class)
public class LocalBookTtsTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LocalBookReader reader;

    @Before
    public void setUp() throws Exception
    {
        LocalBookFixture.start();
        // The first-use flag is cleared before play is pressed, so every test starts from the same
        // first-use state.
        AppConfig.clearFirstTtsUse();
        reader = openAndLoad(fromShelf(write(folder.getRoot(), "book.txt", book(2, 8).getBytes("UTF-8"))));
        tapCenter(reader);
        // Pressing play opens ttsMoreView and starts playback; the tests then check that the tool
        // bar's current target is the TTS button and that the state is "1".
        reader.findViewById(R.id.button_play).performClick();
    }

    @After
    public void tearDown()
    {
        LocalBookFixture.close();
    }

    private String state()
    {
        // Returns the synthesizer's play-state string, which the tests compare with "1", "3" or
        // "4".
        return reader.speechSynthesizer.getParameter("tts_play_state");
    }

    private String playText()
    {
        // Returns the panel's status text, which shows the click-to-play string whenever playback
        // is paused or has ended.
        return ((TextView) reader.ttsMoreView.findViewById(R.id.tts_play_status_text)).getText().toString();
    }

    /** The play button opens the panel and reads page after page, across the chapter, to the book's end. */
    @Test
    public void readsPageAfterPageToTheEnd() throws Exception
    {
        assertEquals(ToolbarButton.TTSBUTTON, reader.toolsBar.getCurrentTarget());
        assertEquals("1", state());
        String first = reader.pageContent.getText();
        // The engine does not report ready on its own, so its init listener is called with
        // SUCCESS, and idle(200) lets the page-by-page reading run.
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle(200);

        List<String> spoken = engine.getSpokenTextList();
        // The first utterance must be exactly the text of the page shown when play was pressed;
        // the next one already comes from the following page.
        assertEquals(first, spoken.get(0));
        assertTrue(spoken.get(1).startsWith("第1-"));
        // Reading goes on into the second chapter, since one utterance starts with its heading;
        // the last utterance ends with the book's final sentence.
        assertTrue(spoken.stream().anyMatch(s -> s.startsWith("第2章 标题2")));
        assertTrue(spoken.get(spoken.size() - 1).endsWith("第2-7句，阅读器把它排在页上。\n"));
        // When the text runs out, the end-of-book toast appears and the status goes back to
        // click-to-play.
        assertEquals(reader.getString(R.string.bookreader_reach_end), ShadowToast.getTextOfLatestToast());
        assertEquals(reader.getString(R.string.tts_voice_clicktoplay), playText());
    }

    /** A voice and a speed chosen in the panel are kept and go to the synthesizer. */
    @Test
    public void voiceAndSpeedAreAppliedAndKept() throws Exception
    {
        ViewGroup voices = (ViewGroup) reader.ttsMoreView.findViewById(R.id.reader_layout_voice_type);
        // This relies on layout order: the fifth child of the voice list is voice type 2, and that
        // choice sets the synthesizer's voice_name.
        voices.getChildAt(4).performClick();
        assertEquals(2, AppConfig.getVoiceType());
        assertEquals("xiaoling", reader.speechSynthesizer.getParameter("voice_name"));

        SeekBar speed = (SeekBar) reader.ttsMoreView.findViewById(R.id.seek_control_panel_seekbar);
        // Progress 2 is only kept once onStopTrackingTouch runs. It is saved as speed 3, passed as
        // "spd", and playback stays in state "1".
        speed.setProgress(2);
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        assertEquals(3, AppConfig.getTtsSpeed());
        assertEquals("3", reader.speechSynthesizer.getParameter("spd"));
        assertEquals("1", state());

        // a local voice without its pack opens the voice pack management
        voices.getChildAt(0).performClick();
        // Choosing this local voice without its pack shows a toast and opens TTSManagement, and
        // the stored voice type stays 2, so the failed choice overwrites nothing.
        assertEquals(reader.getString(R.string.tts_local_res_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(TTSManagement.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, AppConfig.getVoiceType());
    }

    /** A ringing phone pauses and the call's end resumes; the panel's play button pauses and plays. */
    @Test
    public void pausesAndResumes() throws Exception
    {
        // A ringing phone pauses playback (state "3") and shows click-to-play; the idle phone
        // state resumes it.
        reader.onPhoneRing();
        assertEquals("3", state());
        assertEquals(reader.getString(R.string.tts_voice_clicktoplay), playText());
        reader.onPhoneIdle();
        assertEquals("1", state());

        // The panel's play button toggles between pause and play, and the reader's paused flag
        // follows each click.
        reader.ttsMoreView.findViewById(R.id.tts_item_playbtn).performClick();
        assertEquals("3", state());
        assertTrue(reader.paused);
        reader.ttsMoreView.findViewById(R.id.tts_item_playbtn).performClick();
        assertEquals("1", state());
        assertFalse(reader.paused);
    }

    /** The sleep timer stops reading once its time is up; choosing it again clears it. */
    @Test
    public void sleepTimerStopsReading() throws Exception
    {
        // A second click on the same timer option clears it; 31 virtual minutes then pass with
        // reading still going, so no 30-minute timer was left running.
        reader.ttsMoreView.findViewById(R.id._30minutes_time).performClick();
        reader.ttsMoreView.findViewById(R.id._30minutes_time).performClick();
        assertNull(reader.timerOption);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        assertTrue(reader.isSpeaking);

        // With the 10-minute timer, reading is still in state "1" after 9 minutes. After the 10th
        // minute it has stopped (state "4"), and the option is cleared.
        reader.ttsMoreView.findViewById(R.id._10minutes_time).performClick();
        assertEquals(ToolbarButton.TIMER10, reader.timerOption);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertEquals("1", state());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(reader.isSpeaking);
        assertEquals("4", state());
        assertNull(reader.timerOption);

        // play again with no network for the online voice: after its dialog's cancel the network's return reads nothing
        ConnectivityManager cm = (ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the offline step.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network means there is no connection for the online voice.
        shadowOf(cm).setActiveNetworkInfo(null);
        reader.ttsMoreView.findViewById(R.id.tts_item_playbtn).performClick();
        // The dialog that appears is cancelled with its negative button.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_negative).performClick();
        shadowOf(cm).setActiveNetworkInfo(network);
        // The connectivity broadcast is sent by hand after the network is restored. State "4"
        // afterwards shows that the cancelled play does not start again when the network returns.
        reader.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
        assertEquals("4", state());
    }
}
