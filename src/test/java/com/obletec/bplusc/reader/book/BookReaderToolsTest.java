package com.obletec.bplusc.reader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.mirotra.client.R;
import com.mirotra.client.wxapi.ShareScene;
import com.mirotra.client.wxapi.WXEntryActivity;
import com.neusoft.html.HtmlViewer;
import com.neusoft.html.elements.support.font.FontFactory;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.BookMarkDbManager;
import com.obletec.bplusc.plugin.FontManagement;
import com.obletec.bplusc.reader.BuyMonthticket;
import com.obletec.bplusc.reader.RecommendBook;
import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.reader.page.PageContent;
import com.obletec.bplusc.reader.ui.PresentBook;
import com.obletec.bplusc.reader.ui.ShareWeiboActivity;
import com.obletec.bplusc.reader.ui.share.ShareQRCodeActivity;
import com.obletec.bplusc.reader.ui.share.ShareSMSActivity;
import com.obletec.bplusc.web.CommonWebPage;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;

/** BR6 to BR10 and the month ticket of BR11: the reader's tool bars and menus, opened as the user opens them. */
@RunWith(RobolectricTestRunner.class)
public class BookReaderToolsTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown()
    {
        ReaderFixture.close();
    }

    /** The book open with its tool bars shown, as a tap on the page shows them. */
    private static BookReader openWithTools(boolean login) throws Exception
    {
        Application app = ReaderFixture.init();
        AppConfig.setFontSize(21);
        if (login)
        {
            ReaderFixture.login(app);
        }
        BookReader reader = ReaderFixture.open(ReaderFixture.intent("1001", "1"));
        reader.toolsBar.show();
        return reader;
    }

    private static Intent clicked(BookReader reader, int id)
    {
        reader.toolsBar.findViewById(id).performClick();
        return shadowOf(reader).getNextStartedActivity();
    }

    /** BR6: the read-aloud intent (JSWebView.startTTSReader) speaks the page shown, then the next pages and chapter. */
    @Test
    public void readAloudIntentSpeaksThePage() throws Exception
    {
        ReaderFixture.init();
        AppConfig.clearFirstTtsUse();
        BookReader reader = ReaderFixture.open(ReaderFixture.intent("1001", "1").putExtra("TTS", true));
        ReaderFixture.await(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The device's speech engine reports that it is ready.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ReaderFixture.await(() -> shadowOf(tts).getLastSpokenText() != null);
        assertTrue(reader.isSpeaking);
        assertTrue(reader.currentPage.getText().replaceAll("\\s", "")
                .startsWith(shadowOf(tts).getLastSpokenText().replaceAll("\\s", "").substring(0, 10)));
        assertNotNull(reader.ttsMoreView);
        // Read aloud goes on page after page, and into the next chapter.
        ReaderFixture.await(() -> shadowOf(tts).getSpokenTextList().stream().anyMatch(t -> t.startsWith("第2章")));
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        int next = spoken.indexOf(spoken.stream().filter(t -> t.startsWith("第2章")).findFirst().get());
        // the first chapter's pages, each once
        assertTrue(next > 1);
        assertEquals(next, new HashSet<String>(spoken.subList(0, next)).size());
    }

    /** BR6: with the panel's sleep timer chosen, reading goes on page after page until its time is up, then stops as the page read ends, and the timer clears. */
    @Test
    public void sleepTimerStopsReading() throws Exception
    {
        ReaderFixture.init();
        AppConfig.clearFirstTtsUse();
        BookReader reader = ReaderFixture.open(ReaderFixture.intent("1001", "1").putExtra("TTS", true));
        ReaderFixture.await(() -> reader.ttsMoreView != null && ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        reader.ttsMoreView.findViewById(R.id._10minutes_time).performClick();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Pages end at once here: step by step, reading goes on past the first page while the time is not up.
        for (int i = 0; i < 1000 && shadowOf(tts).getSpokenTextList().size() < 3; i++)
        {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(3, shadowOf(tts).getSpokenTextList().size());
        assertTrue(reader.isSpeaking);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        ReaderFixture.await(() -> !reader.isSpeaking);
        assertEquals(3, shadowOf(tts).getSpokenTextList().size());
        assertNull(reader.selectedTimer);

        // play again with no network for the online voice: after its dialog's cancel the network's return reads nothing
        ConnectivityManager cm = (ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        reader.ttsMoreView.findViewById(R.id.tts_item_playbtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_negative).performClick();
        shadowOf(cm).setActiveNetworkInfo(network);
        reader.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, shadowOf(tts).getSpokenTextList().size());
    }

    /** BR7: a larger font lays the page out again from where it starts and is kept; more settings and their fonts; night mode. */
    @Test
    public void fontSizeNightModeAndMoreSettings() throws Exception
    {
        final BookReader reader = openWithTools(false);
        final PageContent before = reader.currentPage;
        clicked(reader, R.id.button_fontsize);
        reader.displaySettingView.findViewById(R.id.reader_increase_font).performClick();
        ReaderFixture.await(() -> reader.currentPage != before && reader.currentPage != null);
        assertEquals(23, AppConfig.getFontSize());
        assertEquals(before.getStartPosition(), reader.currentPage.getStartPosition());
        assertEquals(23, reader.fontSize);
        reader.displaySettingView.findViewById(R.id.reader_display_setting_more_layout).performClick();
        Intent more = shadowOf(reader.getApplication()).getNextStartedActivity();
        assertEquals(ReaderSettingMoreActivity.class.getName(), more.getComponent().getClassName());
        // a font chosen there is the page's once the reader is back; one not installed opens font management
        ReaderSettingMoreActivity settings = Robolectric.buildActivity(ReaderSettingMoreActivity.class, more).setup().get();
        File fonts = folder.newFolder("Fonts");
        FileOutputStream font = new FileOutputStream(new File(fonts, "\u6c49\u4eea\u6977\u4f53K Regular.ttf"));
        font.write(new byte[16]);
        font.close();
        FontManager.getInstance().loadFonts(fonts.getPath());
        settings.findViewById(R.id.reader_font_printed).performClick();
        assertEquals("\u6c49\u4eea\u6977\u4f53K Regular", AppConfig.getFontName());
        reader.onResume();
        Field paint = HtmlViewer.class.getDeclaredField("paint");
        paint.setAccessible(true);
        assertEquals(FontFactory.getTypeface("\u6c49\u4eea\u6977\u4f53K Regular"),
                ((Paint) paint.get(reader.contentDisplayView.getContentView())).getTypeface());
        settings.findViewById(R.id.reader_font_group).performClick();
        assertEquals(FontManagement.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        boolean night = AppConfig.isNightMode();
        clicked(reader, R.id.button_day);
        assertEquals(!night, AppConfig.isNightMode());
    }

    /** BR7: night mode chosen, the reader left for another screen and come back to lays the page out again in night colours. */
    @Test
    public void nightModeKeptOnReturn() throws Exception
    {
        BookReader reader = openWithTools(false);
        clicked(reader, R.id.button_day);
        reader.onPause();
        reader.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, reader.contentDisplayView.themeIndex);
        assertEquals(reader.displayMetrics.widthPixels, reader.contentDisplayView.getWidth());
    }

    /** BR7: the brightness bar sets the window's brightness and the setting. */
    @Test
    public void brightnessBarSetsWindowAndSetting() throws Exception
    {
        BookReader reader = openWithTools(false);
        clicked(reader, R.id.button_light);
        SeekBar light = (SeekBar) reader.lightSettingView.findViewById(R.id.light_control_seekbar);
        shadowOf(light).getOnSeekBarChangeListener().onProgressChanged(light, 40, true);
        assertEquals(70, AppConfig.getBrightness());
        assertEquals(70 / 255f, reader.getWindow().getAttributes().screenBrightness, 1e-6);
    }

    /** BR8: comment after login opens the book's comment page; the shelf button adds the book at the page read. */
    @Test
    public void commentAndAddToShelf() throws Exception
    {
        BookReader reader = openWithTools(true);
        Intent comment = clicked(reader, R.id.button_comment);
        assertEquals(CommonWebPage.class.getName(), comment.getComponent().getClassName());
        assertTrue(comment.getStringExtra("URL").contains("1001"));

        reader.toolbarListener.onToolbarClick(ToolbarButton.ADDTOBOOKSHELF, false);
        assertTrue(BookMarkDbManager.getInstance().contains("1001"));
    }

    /** BR9: the share button's dialog sends the book to a WeChat friend. */
    @Test
    public void shareDialogSendsTheBookToWeChat() throws Exception
    {
        BookReader reader = openWithTools(false);
        clicked(reader, R.id.button_share);
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.share_to_wx).performClick();
        Intent wx = shadowOf(reader).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        assertEquals(ShareScene.SHARE_TO_FRIEND, wx.getSerializableExtra(WXEntryActivity.EXTRA_SHARE_SCENE));
        assertEquals("1001", wx.getStringExtra("contentID"));
    }

    /** The share dialog's row tapped: the screen it opens, built, and what that screen starts in turn. */
    private static Intent shareTo(BookReader reader, int row, Class<? extends Activity> screen)
    {
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return shadowOf(Robolectric.buildActivity(screen, intent).setup().get()).getNextStartedActivity();
    }

    /** BR9: a selection's copy and its share by SMS; the book's share to WeChat moments, Weibo and a QR code. */
    @Test
    public void shareTargetsDoTheirJobs() throws Exception
    {
        Application app = ReaderFixture.init();
        BookReader reader = ReaderFixture.open(ReaderFixture.intent("1001", "1"));
        String copied = ReaderFixture.select(reader);
        reader.notePopup.getContentView().findViewById(R.id.copy_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(copied, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        String quote = ReaderFixture.select(reader);
        reader.notePopup.getContentView().findViewById(R.id.share_button).performClick();
        Intent sms = shareTo(reader, R.id.recomm_to_friend, ShareSMSActivity.class);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(quote, sms.getStringExtra("sms_body"));

        reader.toolsBar.show();
        clicked(reader, R.id.button_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_to_crowd).performClick();
        Intent wx = shadowOf(reader).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        assertEquals(ShareScene.SHARE_TO_CROWD, wx.getSerializableExtra(WXEntryActivity.EXTRA_SHARE_SCENE));

        reader.toolsBar.show();
        clicked(reader, R.id.button_share);
        Intent weibo = (Intent) shareTo(reader, R.id.share_sina_layout, ShareWeiboActivity.class).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(weibo.getStringExtra(Intent.EXTRA_TEXT).contains("《book 1001》"));

        reader.toolsBar.show();
        clicked(reader, R.id.button_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_qr_layout).performClick();
        Intent qr = shadowOf(reader).getNextStartedActivity();
        ShareQRCodeActivity code = Robolectric.buildActivity(ShareQRCodeActivity.class, qr).setup().get();
        ImageView image = (ImageView) ((ViewGroup) code.findViewById(R.id.simple_page_content_frameLayout)).getChildAt(0);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    /**
     * BR10: after login the more menu presents the book, scores it (scoreContent) in the score dialog, recommends it
     * (recommendBook) and adds it to the favourites (addFavorite); added again (2019), it is taken out (deleteFavorite).
     */
    @Test
    public void moreMenuPresentsScoresRecommendsAndFavouritesTheBook() throws Exception
    {
        BookReader reader = openWithTools(true);
        reader.toolsBar.findViewById(R.id.book_more).performClick();
        assertTrue(reader.moreView.isShown());
        reader.moreView.presentBookButton.performClick();
        Intent present = shadowOf(reader).getNextStartedActivity();
        assertEquals(PresentBook.class.getName(), present.getComponent().getClassName());
        assertEquals("1001", present.getStringExtra("book_id"));

        reader.toolsBar.show();
        reader.toolsBar.findViewById(R.id.book_more).performClick();
        reader.moreView.scoreButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String scored = reader.getString(R.string.screens_score_success);
        ReaderFixture.await(() -> scored.equals(ShadowToast.getTextOfLatestToast()));

        reader.toolsBar.show();
        reader.toolsBar.findViewById(R.id.book_more).performClick();
        reader.moreView.recommendButton.performClick();
        Intent recommend = shadowOf(reader).getNextStartedActivity();
        assertEquals(RecommendBook.class.getName(), recommend.getComponent().getClassName());
        RecommendBook form = Robolectric.buildActivity(RecommendBook.class, recommend).setup().get();
        ((EditText) ((LinearLayout) form.findViewById(R.id.screens_form_fields)).getChildAt(0)).setText("13900139000");
        form.findViewById(R.id.screens_form_submit).performClick();
        String recommended = reader.getString(R.string.screens_recommend_success);
        ReaderFixture.await(() -> recommended.equals(ShadowToast.getTextOfLatestToast()));

        String success = reader.getString(R.string.success);
        // added, then added again: 2019 takes it out
        for (int toast : new int[] { R.string.abstract_favoriate_toast, R.string.abstract_delete_favoriate_toast })
        {
            reader.toolsBar.show();
            reader.toolsBar.findViewById(R.id.book_more).performClick();
            reader.moreView.favoriteButton.performClick();
            String expected = reader.getString(toast) + success;
            ReaderFixture.await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        }
        assertFalse(reader.bookNoteList.contains("1001"));
    }

    /** BR11: the month ticket answers 7107 unpaid; its dialog leads to the ticket's purchase. */
    @Test
    public void monthTicketDialogLeadsToItsPurchase() throws Exception
    {
        BookReader reader = openWithTools(true);
        reader.toolsBar.findViewById(R.id.book_more).performClick();
        reader.moreView.ticketButton.performClick();
        ReaderFixture.await(() -> ShadowDialog.getLatestDialog() instanceof com.obletec.bplusc.reader.NeedBuyMonthTicketDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.monthticket_ok).performClick();
        Intent buy = shadowOf(reader).getNextStartedActivity();
        assertEquals(BuyMonthticket.class.getName(), buy.getComponent().getClassName());
        assertEquals("1001", buy.getStringExtra("CONTENT_ID_TAG"));
    }
}
