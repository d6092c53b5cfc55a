/*
 * Robolectric tests that open a two-chapter text book from the shelf and drive the local reader's
 * display, font, more-settings, brightness and day/night controls. Before each test, setUp starts
 * LocalBookFixture and waits until the first page is laid out and the chapter list is done. It
 * then taps the page's center before any tool bar button is clicked. Each test checks the value
 * kept in AppConfig and also the visible effect, often by comparing the current page's character
 * count before and after a change. The controller and reader fields are shared by all four tests,
 * and tearDown closes the fixture after each one.
 */
package com.obletec.bplusc.reader.localbook;

import static com.obletec.bplusc.reader.localbook.LocalBookFixture.book;
import static com.obletec.bplusc.reader.localbook.LocalBookFixture.fromShelf;
import static com.obletec.bplusc.reader.localbook.LocalBookFixture.idle;
import static com.obletec.bplusc.reader.localbook.LocalBookFixture.open;
import static com.obletec.bplusc.reader.localbook.LocalBookFixture.tapCenter;
import static com.obletec.bplusc.reader.localbook.LocalBookFixture.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.mirotra.client.R;
import com.neusoft.html.HtmlViewer;
import com.neusoft.html.elements.support.font.FontFactory;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.plugin.FontManagement;
import com.obletec.bplusc.reader.book.FontManager;
import com.obletec.bplusc.reader.book.ReaderSettingMoreActivity;
import com.obletec.bplusc.reader.book.SeekBarController;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;

/** LR5 and LR6: the display, more, brightness and day/night settings of the local reader. */
@RunWith(RobolectricTestRunner.class)
public class LocalBookSettingsTest
{
    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards; it holds book.txt and,
     * in the font test, the Fonts folder.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The controller is kept, not only the activity, so the more-settings test can pause and
     * resume this same reader instance.
     */
    private ActivityController<LocalBookReader> controller;

    private LocalBookReader reader;

    @Before
    public void setUp() throws Exception
    {
        // The fixture is started before any reader is opened and closed in tearDown, so each test
        // gets its own start/close pair.
        LocalBookFixture.start();
        // The generated book text is written as UTF-8 to book.txt in the temporary folder, and the
        // file is passed through fromShelf and open to build the activity.
        controller = open(fromShelf(write(folder.getRoot(), "book.txt", book(2, 60).getBytes("UTF-8"))));
        reader = controller.get();
        // Tests read pageContent and click chapter-dependent controls, so setup blocks until both
        // the page and the chapter listing exist; without this wait, pageLength could hit a null
        // pageContent.
        LocalBookFixture.await(() -> reader.pageContent != null && reader.bookLoader.mChaptersListed);
        tapCenter(reader);
    }

    @After
    public void tearDown()
    {
        LocalBookFixture.close();
    }

    /**
     * Counts the characters on the current page: a smaller font fits more characters, while wider
     * spacing or margins fit fewer, so the tests compare this number across a change.
     */
    private int pageLength()
    {
        return reader.pageContent.getText().length();
    }

    /** LR5: font size, spacing presets, custom spacing and theme re-lay the page and are kept. */
    @Test
    public void displaySettingsRelayThePageAndAreKept() throws Exception
    {
        // Opens the display settings panel; the later clicks look up their buttons in
        // displaySettingView.
        reader.findViewById(R.id.button_fontsize).performClick();
        int length = pageLength();
        // The loop makes five decrease clicks, and the asserts below require the size to stop at
        // exactly 12 with the button disabled there.
        for (int i = 0; i < 5; i++)
        {
            reader.displaySettingView.findViewById(R.id.reader_decrease_font).performClick();
        }
        // in steps of 2 down to 12
        assertEquals(12, AppConfig.getFontSize());
        // At the lower bound the decrease button must be disabled, not merely ignored.
        assertFalse(reader.displaySettingView.findViewById(R.id.reader_decrease_font).isEnabled());
        // The page is laid out again after the font shrinks, so it now holds more characters than
        // before.
        assertTrue(pageLength() > length);

        length = pageLength();
        // The loose preset must write its exact values (delta 0), and its wider spacing leaves
        // fewer characters on the page.
        reader.displaySettingView.findViewById(R.id.reader_display_setting_format_loose).performClick();
        assertEquals(1.54f, AppConfig.getLineSpacing(), 0);
        assertEquals(0.6f, AppConfig.getParagraphSpacing(), 0);
        assertTrue(pageLength() < length);

        // custom: the slider of the top and bottom margins
        reader.displaySettingView.findViewById(R.id.reader_display_setting_format_user_defined).performClick();
        // This relies on layout order: the slider is the second child of the third row of
        // seekBarController, which is the row for the top and bottom margins.
        SeekBar margins = (SeekBar) ((ViewGroup) reader.seekBarController.getChildAt(2)).getChildAt(1);
        // setProgress alone is not expected to save anything; the length is read here so the
        // comparison below only measures the relayout done when the listener's onStopTrackingTouch
        // is called.
        margins.setProgress(margins.getMax());
        length = pageLength();
        shadowOf(margins).getOnSeekBarChangeListener().onStopTrackingTouch(margins);
        // The expected margin comes from SeekBarController.progressToValue for row 2 at progress
        // 100, so the test follows that mapping rather than a fixed number; the raw progress 100
        // must also be kept in themeColor2.
        assertEquals(SeekBarController.progressToValue(reader, 2, 100), AppConfig.getVerticalSpace(), 0);
        assertEquals(100, AppConfig.getThemeColor2());
        assertTrue(pageLength() < length);

        // The font-size button is clicked again before the green theme is chosen.
        reader.findViewById(R.id.button_fontsize).performClick();
        reader.displaySettingView.findViewById(R.id.reader_display_setting_theme_green).performClick();
        // Green is theme index 1, and both the stored setting and the content view must switch to
        // it.
        assertEquals(1, AppConfig.getTheme());
        assertEquals(1, reader.contentDisplayView.themeIndex);
    }

    /** LR5: a font of the display settings sets the page's typeface and is kept; one not installed opens font management. */
    @Test
    public void fontButtonsSetTheTypefaceOrOpenFontManagement() throws Exception
    {
        // an installed font, named by its file as the font manager names one without a name table
        File fonts = folder.newFolder("Fonts");
        // The font file holds 16 zero bytes, and its name without the .ttf extension becomes the
        // font name.
        write(fonts, "\u6c49\u4eea\u6977\u4f53K Regular.ttf", new byte[16]);
        // Loading scans the new folder, so the font exists before the panel's font button is
        // pressed.
        FontManager.getInstance().loadFonts(fonts.getPath());
        reader.findViewById(R.id.button_fontsize).performClick();
        reader.displaySettingView.findViewById(R.id.reader_font_printed).performClick();
        // HtmlViewer keeps its Paint in a private field, which is read by reflection to see the
        // typeface actually used for drawing.
        Field paint = HtmlViewer.class.getDeclaredField("paint");
        paint.setAccessible(true);
        Typeface face = ((Paint) paint.get(reader.contentDisplayView.getContentView())).getTypeface();
        assertEquals(FontFactory.getTypeface("\u6c49\u4eea\u6977\u4f53K Regular"), face);
        // This guards against the equality above passing only because both sides fell back to the
        // default typeface.
        assertNotEquals(Typeface.DEFAULT, face);
        assertEquals("\u6c49\u4eea\u6977\u4f53K Regular", AppConfig.getFontName());

        // The font group button starts FontManagement instead of applying a font.
        reader.displaySettingView.findViewById(R.id.reader_font_group).performClick();
        assertEquals(FontManagement.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
    }

    /** LR5: flip mode and volume-key paging chosen in the more settings are picked up on resume. */
    @Test
    public void moreSettingsArePickedUpOnResume() throws Exception
    {
        reader.findViewById(R.id.button_fontsize).performClick();
        reader.displaySettingView.findViewById(R.id.reader_display_setting_more_layout).performClick();
        // The intent the reader started is captured and reused below, so the settings activity is
        // built with exactly the extras the reader gave it.
        Intent more = shadowOf(reader).getNextStartedActivity();
        // The reader is paused while the settings activity runs, as in a real switch, so the later
        // resume is what makes it pick up the new values.
        controller.pause();
        ActivityController<ReaderSettingMoreActivity> settings = Robolectric.buildActivity(ReaderSettingMoreActivity.class, more).setup();
        settings.get().findViewById(R.id.reader_display_setting_pagemode_none).performClick();
        settings.get().findViewById(R.id.volume_flip_checkbox).performClick();
        // The settings activity is taken through pause, stop and destroy before the reader
        // resumes, so anything saved in those steps is in place first.
        settings.pause().stop().destroy();
        controller.resume();

        // The "none" page mode is flip mode 0, and both the reader and its content view must hold
        // it.
        assertEquals(0, reader.flipMode);
        assertEquals(0, reader.contentDisplayView.flipMode);
        assertTrue(AppConfig.isVolumeKeyPaging());
    }

    /** LR6: the brightness bar sets 30 to 255, kept; the day button goes to night and back. */
    @Test
    public void brightnessAndNightMode() throws Exception
    {
        reader.findViewById(R.id.button_light).performClick();
        SeekBar light = (SeekBar) reader.lightSettingView.findViewById(R.id.light_control_seekbar);
        // Progress 0 maps to the lower bound of 30 rather than 0, and the window brightness
        // becomes 30/255.
        shadowOf(light).getOnSeekBarChangeListener().onProgressChanged(light, 0, true);
        assertEquals(30, AppConfig.getBrightness());
        assertEquals(30 / 255f, reader.getWindow().getAttributes().screenBrightness, 1e-6);
        // Maximum progress maps to the upper bound of 255.
        shadowOf(light).getOnSeekBarChangeListener().onProgressChanged(light, light.getMax(), true);
        assertEquals(255, AppConfig.getBrightness());

        // The theme is saved so that leaving night mode can be checked to restore it.
        int theme = reader.contentDisplayView.themeIndex;
        reader.findViewById(R.id.button_day).performClick();
        // The main looper is idled so the work posted by the day button runs before the check.
        idle(100);
        assertTrue(AppConfig.isNightMode());
        // Night mode shows theme index 5 whatever theme was set before.
        assertEquals(5, reader.contentDisplayView.themeIndex);
        reader.findViewById(R.id.button_day).performClick();
        idle(100);
        assertFalse(AppConfig.isNightMode());
        assertEquals(theme, reader.contentDisplayView.themeIndex);
    }
}
