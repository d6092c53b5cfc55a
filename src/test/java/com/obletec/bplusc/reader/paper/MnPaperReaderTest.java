/*
 * Robolectric tests of MnPaperReader, opened the way a web page opens it. A plain Activity hosts a
 * JSWebView, and startNewsReader is passed with the edition URL to the view's "bplusc" JavaScript
 * interface. The intent this starts is then used to build the reader. setUp resets the config
 * singletons, starts TestServer, points the video server setting at it and sets a login token.
 * Tests read the current page's text from pageManager and the HTML last loaded into the reader's
 * web view, turn pages by tapping pageContainer and open the menu with the menu key. They also
 * drive the speech engine, the video plugin install, video playback and network changes.
 */
package com.obletec.bplusc.reader.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mirotra.client.R;
import com.mirotra.client.TestServer;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.download.AppContext;
import com.obletec.bplusc.plugin.PluginInfo;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.reader.book.ShareDialog;
import com.obletec.bplusc.reader.page.PageData;
import com.obletec.bplusc.reader.ui.ThemeColors;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.StorageUtils;
import com.obletec.bplusc.web.JSWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The newspaper reader opened as a page opens it (the bridge's startNewsReader) against the server
 * replacement (edition "daily", three pages; video "run1" on the third).
 */
@RunWith(RobolectricTestRunner.class)
public class MnPaperReaderTest
{
    private Application app;

    private String server;

    private MnPaperReader reader;

    @Before
    public void setUp() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        ErrorMessages.init(app);
        AppConfig.init(app);
        ThemeColors.init(app);
        server = TestServer.start();
        // The video server setting points at TestServer, so the played video's address is expected
        // to start with the server URL.
        AppConfig.setVideoServerUrl(server);
        // Every test runs with this token set.
        ErrorMessages.setToken("paper-test");
    }

    /** A page's script call window.bplusc.callBack(action, json) on the web view. */
    private static void pageCall(JSWebView view, String action, String json)
    {
        // Calls callBack by reflection on the object registered as "bplusc", as the page's script
        // would, then idles the main looper so any work it posts runs before the caller goes on.
        ReflectionHelpers.callInstanceMethod(shadowOf(view).getJavascriptInterface("bplusc"), "callBack",
                ClassParameter.from(String.class, action), ClassParameter.from(String.class, json));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void open()
    {
        // A plain activity hosts the web view, and the intent it is asked to start is read back
        // from its shadow.
        Activity bookstore = Robolectric.buildActivity(Activity.class).setup().get();
        pageCall(new JSWebView(bookstore), "startNewsReader", "{\"URL\":\"" + server + "paper/toNewsDetail?edition=daily\"}");
        reader = Robolectric.buildActivity(MnPaperReader.class, shadowOf(bookstore).getNextStartedActivity()).setup().get();
    }

    /**
     * Same polling as elsewhere: up to 250 rounds of a 20 ms sleep plus a main looper idle, about
     * 5 seconds, then an assert.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private String pageText()
    {
        // Returns an empty string until pageManager and its current page exist, so waits keep
        // polling instead of failing on null.
        PageData page = reader.pageManager == null ? null : reader.pageManager.getCurrentPage();
        return page == null ? "" : page.getText().toString();
    }

    /** The reader's own web view and the page it shows */
    private JSWebView pageView()
    {
        // The reader's web view is the first child of pageContainer.
        return (JSWebView) reader.pageContainer.getChildAt(0);
    }

    private String pageHtml()
    {
        // The HTML from the last loadDataWithBaseURL call, meaning the page as rendered rather
        // than its plain text.
        return shadowOf(pageView()).getLastLoadDataWithBaseURL().data;
    }

    /**
     * The tap's x is a fraction of the container's width, and the events go to the activity
     * itself; in these tests 0.9 turns forward and 0.1 turns back.
     */
    private void tap(float xFraction)
    {
        float x = reader.pageContainer.getWidth() * xFraction;
        float y = reader.pageContainer.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        reader.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openMenuAndClick(int buttonId)
    {
        // A menu key press must show the menu before the tool bar button can be clicked.
        reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(reader.menuManager.isMenuShown());
        reader.toolbar.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The speech stand-in starts speaking once its engine reports ready. */
    private static ShadowTextToSpeech engineReady(int status)
    {
        // The engine's readiness is reported by hand with the given status, which lets a test
        // choose success or failure.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(status);
        return tts;
    }

    @Test
    public void opensFromItsUrlAndTurnsPagesByTaps() throws Exception
    {
        open();
        await(() -> pageText().startsWith("第一版 要闻"));
        assertTrue(pageHtml().contains("<h4>新公交线路今日开通</h4>"));
        assertEquals("城市晨报 2026年5月1日", ((TextView) reader.findViewById(R.id.title_bar_text)).getText().toString());

        tap(0.9f);
        await(() -> pageText().startsWith("第二版 城市"));
        tap(0.9f);
        await(() -> pageText().startsWith("第三版 文体"));
        // A further forward tap on the third page keeps currentPage at 2, since page indices start
        // at 0 and there are three pages.
        tap(0.9f);
        assertEquals(2, reader.currentPage);
        tap(0.1f);
        // Turning back shows the second page again, which is checked through the HTML loaded into
        // the web view.
        assertTrue(pageHtml().startsWith("<h3>第二版 城市</h3>"));
    }

    @Test
    public void fontSizePanelEnlargesThePageText() throws Exception
    {
        open();
        await(() -> pageText().length() > 0);
        openMenuAndClick(R.id.paper_toolbar_fontsize);
        assertTrue(reader.toolbar.isShowing());

        reader.indicatorBar.findViewById(R.id.reader_increase_font).performClick();
        // The check assumes the stored size starts at DEFAULT_FONT_SIZE. One increase adds 2 and
        // must reach both the config and the web view's default font size.
        assertEquals(MnPaperReader.DEFAULT_FONT_SIZE + 2, AppConfig.getFontSize());
        assertEquals(MnPaperReader.DEFAULT_FONT_SIZE + 2, pageView().getSettings().getDefaultFontSize());
    }

    @Test
    public void shareButtonOpensTheShareDialog() throws Exception
    {
        open();
        await(() -> pageText().length() > 0);
        openMenuAndClick(R.id.paper_toolbar_share);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
    }

    @Test
    public void readsAloudPageAfterPageToTheEnd() throws Exception
    {
        AppConfig.clearFirstTtsUse();
        open();
        await(() -> pageText().length() > 0);
        openMenuAndClick(R.id.paper_toolbar_tts);
        ShadowTextToSpeech tts = engineReady(TextToSpeech.SUCCESS);

        // Waits until reading has stopped after exactly three utterances, one per page, with the
        // reader left on the last page.
        await(() -> !reader.ttsRunning && tts.getSpokenTextList().size() == 3);
        List<String> spoken = tts.getSpokenTextList();
        assertTrue(spoken.get(0).startsWith("第一版 要闻"));
        assertTrue(spoken.get(1).startsWith("第二版 城市"));
        assertTrue(spoken.get(2).startsWith("第三版 文体"));
        assertEquals(2, reader.currentPage);
        // The online voice_name setting reaches the engine.
        assertEquals("vivixiaohong", reader.ttsEngine.getParameter("voice_name"));
    }

    @Test
    public void repeatedSpeechErrorsWithoutLocalVoicesStopReading() throws Exception
    {
        AppConfig.clearFirstTtsUse();
        open();
        await(() -> pageText().length() > 0);
        openMenuAndClick(R.id.paper_toolbar_tts);
        // Starting reading aloud puts the reader in online mode with reading running.
        assertTrue(reader.ttsRunning && reader.onlineTtsMode);

        // If the engine reports ERROR at start-up, reading stops, the error count goes back to 0
        // and the reader stays in online mode.
        engineReady(TextToSpeech.ERROR);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reader.ttsRunning);
        assertEquals(0, reader.ttsErrorCount);
        assertTrue(reader.onlineTtsMode);
    }

    @Test
    public void aPageVideoAsksForThePluginThenPlays() throws Exception
    {
        StorageUtils.setContext(app);
        // Block counts are registered for the root path so the storage checks during the plugin
        // install find free space.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        // The video plugin's folder is deleted so the test starts without the plugin.
        PluginUtils.deleteFile("/data/data/com.mirotra.client/Plugins/video");
        AppContext.init();
        open();
        await(() -> pageText().length() > 0);
        tap(0.9f);
        await(() -> pageText().startsWith("第二版 城市"));
        tap(0.9f);
        await(() -> pageText().startsWith("第三版 文体"));
        // the third page's play button: the call its script makes, with JSON.stringify's string
        Matcher button = Pattern.compile("window\\.bplusc\\.callBack\\('(\\w+)', JSON\\.stringify\\(\\{videoId: &quot;(\\w+)&quot;\\}\\)\\)")
                .matcher(pageHtml());
        assertTrue(button.find());
        String json = "{\"videoId\":\"" + button.group(2) + "\"}";

        // without the video plugin its install dialog offers it
        pageCall(pageView(), button.group(1), json);
        // Without the plugin, the page call shows a dialog fragment tagged "dialog" that offers
        // plugin 0202.
        DialogFragment offer = (DialogFragment) reader.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("0202", offer.getArguments().getString("plugid"));
        ((AlertDialog) offer.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pluginPage = shadowOf(reader).getNextStartedActivity();
        assertEquals("0202", pluginPage.getStringExtra("PLUGIN_ID_TAG"));
        PluginInfo info = Robolectric.buildActivity(PluginInfo.class, pluginPage).setup().get();
        // PluginInfo keeps its rows in a private map keyed by plugin ID. The row's click is only
        // sent once its data has a download url, and it installs the plugin.
        View row = ((Map<String, View>) ReflectionHelpers.getField(info, "rows")).get("0202");
        PluginInfoData data = (PluginInfoData) row.getTag();
        await(() -> data.url != null);
        row.performClick();
        await(() -> PluginUtils.isVideoPluginInstalled());

        // with it the page's call asks the server for the video's address and plays it
        shadowOf(app).clearNextStartedActivities();
        pageCall(pageView(), button.group(1), json);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent played = shadowOf(app).getNextStartedActivity();
        // The video is played through an ACTION_VIEW intent whose data is the address taken from
        // the server.
        assertEquals(Intent.ACTION_VIEW, played.getAction());
        // a mobile network takes the type "2" address, its media host pointed at the video server setting
        assertEquals(server + "paper/run1_mid.mp4", played.getDataString());

        // a video with no address for this network is not played
        pageCall(pageView(), button.group(1), "{\"videoId\":\"run2\"}");
        await(() -> reader.getString(R.string.open_file_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void reloadsThePageWhenTheNetworkComesBack() throws Exception
    {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // The active network is a disconnected mobile one, so the first load of the page fails.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
        open();
        shadowOf(Looper.getMainLooper()).idle();
        // After the failed load, the reader shows no page text and has loadFailed set.
        assertTrue(reader.loadFailed);
        assertEquals("", pageText());

        shadowOf(cm).setActiveNetworkInfo(connected);
        // The connectivity broadcast is sent by hand after the network is restored, and the reader
        // reloads the first page and clears loadFailed.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> pageText().startsWith("第一版 要闻"));
        assertFalse(reader.loadFailed);
    }
}
