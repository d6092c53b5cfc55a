/*
 * Drives PDFMainActivity under Robolectric over a three-page PDF written by PdfFixture, opened
 * through the same intent that PdfRoutingTest.route gets from the manifest path. The tests cover
 * page turning, scroll mode, bookmarks, brightness, cropping and zoom, orientation, and the back
 * button. openBook resets the stored orientation and brightness mode and installs the plugin file,
 * and tearDown removes that file. The helpers perform a click and then idle the main looper, so
 * work the activity posts has run before anything is asserted.
 */
package com.obletec.bplusc.reader.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.reader.pdf.toolbar.BrightSettingView;
import com.obletec.bplusc.reader.pdf.toolbar.PDFReaderProgressView;
import com.mirotra.client.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * PDF1: a PDF reached through a VIEW intent with the pdf plugin installed opens in PDFMainActivity
 * and is read with its toolbar. The pages come from PdfRenderer over PdfFixture's engine (see
 * there why Robolectric needs one); each page holds one black rectangle.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PdfFixture.ShadowPdfProcessor.class)
public class PDFMainActivityTest {
    /**
     * Each row is x, y, width, height in points with y from the bottom of a 200 x 300 page. For
     * example, row 0 covers x 40..160 and, from the top, y 300-100-150=50 to 200, which fractionOf
     * turns into 0.2, 0.1667, 0.8, 0.6667.
     */
    private static final float[][] RECTS = { { 40, 100, 120, 150 }, { 20, 20, 60, 60 }, { 100, 200, 80, 80 } };

    private Application app;
    private Intent readerIntent;
    /**
     * Reassigned when a test reopens the reader, so helpers always act on the latest activity.
     */
    private PDFMainActivity reader;

    @Before
    public void openBook() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppConfig.init(app);
        // Landscape and auto brightness are stored settings. Resetting them here makes each test
        // start in portrait with manual brightness, whatever an earlier test stored.
        AppConfig.setLandscape(false);
        AppConfig.setAutoBrightness(false);
        File book = PdfFixture.write(new File(app.getCacheDir(), "book.pdf"), RECTS);
        // The plugin file must exist before routing, or route returns the plugin page or the shelf
        // instead of PDFMainActivity.
        PdfFixture.installPdfPlugin();
        readerIntent = PdfRoutingTest.route(Uri.fromFile(book), "application/pdf");
        reader = open();
    }

    @After
    public void tearDown() {
        PdfFixture.uninstallPdfPlugin();
    }

    private PDFMainActivity open() {
        // setup() runs the activity through create, start and resume and makes it visible, so the
        // gallery is laid out before shownPage reads its width.
        return Robolectric.buildActivity(PDFMainActivity.class, readerIntent).setup().get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the background job of runWithProgress finish and its posts run. */
    private void finishBackgroundJob() throws InterruptedException {
        // Polls at most 250 times, 20 ms apart (about 5 seconds), while the latest dialog is still
        // showing. The looper is idled each round so the job's posted result, which closes the
        // dialog, can run. The assertion below fails if the loop gave up first.
        for (int i = 0; i < 250 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(20);
            idle();
        }
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private void tapPage() {
        // A click on the selected item stands in for the user tapping the current page; the tests
        // use it to show and hide the toolbar.
        reader.pageGallery.performItemClick(reader.pageGallery.getSelectedView(), reader.pageGallery.getSelectedItemPosition(), 0);
        idle();
    }

    private void press(int id) {
        reader.findViewById(id).performClick();
        idle();
    }

    private int currentPage() {
        return reader.pageGallery.getSelectedItemPosition();
    }

    private static void assertRect(RectF expected, RectF actual) {
        // Bounds are page fractions, so 0.02 allows 4 points across the 200-point width and 6
        // points down the 300-point height.
        float tolerance = 0.02F;
        assertEquals(expected.left, actual.left, tolerance);
        assertEquals(expected.top, actual.top, tolerance);
        assertEquals(expected.right, actual.right, tolerance);
        assertEquals(expected.bottom, actual.bottom, tolerance);
    }

    private Bitmap shownPage(int index) {
        // Renders at the gallery's width, so the picture has the size the reader shows.
        return reader.pageAdapter.getPage(index, reader.pageGallery.getWidth());
    }

    /** The part of the current page's picture that is printed on. */
    private RectF printedPart() {
        // The result is in fractions of the picture, so it can be compared directly with
        // fractionOf.
        return PageNavigator.contentBounds(shownPage(currentPage()));
    }

    private void userSeeks(SeekBar seekBar, int progress) {
        // Replays a drag in the order the bar reports it: start, change with fromUser true, stop.
        // setProgress runs first so the bar already holds the value when the listener reads it.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(progress);
        listener.onProgressChanged(seekBar, progress, true);
        listener.onStopTrackingTouch(seekBar);
        idle();
    }

    @Test
    public void pagesTurnThroughTheProgressPanel() {
        // The gallery has one item per PDF page and opens on the first.
        assertEquals(3, reader.pageGallery.getCount());
        assertEquals(0, currentPage());
        assertRect(PdfFixture.fractionOf(RECTS[0]), printedPart());

        // A tap shows the toolbar, which opens the progress panel on the current page.
        tapPage();
        assertEquals(View.VISIBLE, reader.toolsBar.getVisibility());
        assertEquals(ToolbarButton.PROGRESSBUTTON, reader.toolsBar.getActiveButton());
        PDFReaderProgressView progress = reader.progressView;
        SeekBar seekBar = (SeekBar) progress.findViewById(R.id.seek_control_panel_seekbar);
        assertEquals(0, seekBar.getProgress());
        // On the first page the previous button is disabled.
        assertFalse(progress.findViewById(R.id.prechapter_button).isEnabled());
        PopupWindow pagePopup = shadowOf(app).getLatestPopupWindow();
        assertTrue(pagePopup.isShowing());
        // The popup shows the 1-based page number, so page index 0 reads as 1.
        assertEquals(pageText(1), ((TextView) pagePopup.getContentView().findViewById(R.id.pop_pdf_page)).getText().toString());

        press(R.id.nextchapter_button);
        assertEquals(1, currentPage());
        // Progress spreads the pages over 0..100: index 1 of the last index 2 gives 1 * 100 / 2 =
        // 50.
        assertEquals(50, seekBar.getProgress());
        assertRect(PdfFixture.fractionOf(RECTS[1]), printedPart());

        // Progress 100 selects the last page, index 2, shown as 3, and disables the next button.
        userSeeks(seekBar, 100);
        assertEquals(pageText(3), ((TextView) pagePopup.getContentView().findViewById(R.id.pop_pdf_page)).getText().toString());
        assertEquals(2, currentPage());
        assertFalse(progress.findViewById(R.id.nextchapter_button).isEnabled());
        assertRect(PdfFixture.fractionOf(RECTS[2]), printedPart());

        press(R.id.prechapter_button);
        assertEquals(1, currentPage());

        // Tapping the page again hides the toolbar and its panel.
        tapPage();
        assertEquals(View.GONE, reader.toolsBar.getVisibility());
        assertFalse(reader.toolsBar.isPanelShowing());
        assertFalse(pagePopup.isShowing());
    }

    private String pageText(int page) {
        // The about string, the number and the page string are joined with no spaces between them.
        return app.getString(R.string.about) + page + app.getString(R.string.page);
    }

    @Test
    public void scrollModeShowsThePagesInAListAndTheProgressFollowsIt() {
        reader.showPage(1);
        tapPage();
        // Scroll mode hides the gallery and opens the list at the page the gallery was on, index
        // 1.
        press(R.id.pdf_mode_scroll);
        ListView list = reader.pageList;
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, reader.pageGallery.getVisibility());
        assertEquals(1, list.getFirstVisiblePosition());

        // After the list is moved to index 2, two presses of the progress button leave the gallery
        // and the seek bar on that page, not on the page where scroll mode started.
        list.setSelection(2);
        idle();
        press(R.id.button_progress);
        press(R.id.button_progress);
        assertEquals(2, currentPage());
        assertEquals(100, ((SeekBar) reader.progressView.findViewById(R.id.seek_control_panel_seekbar)).getProgress());

        press(R.id.pdf_mode_gallery);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, reader.pageGallery.getVisibility());
    }

    @Test
    public void bookmarksAreKeptAndListedInTheCatalog() {
        reader.showPage(1);
        tapPage();
        View bookmark = reader.findViewById(R.id.pdf_bookmark_button);
        // Bookmarks page index 1; the catalog labels it with the 1-based number 2.
        press(R.id.pdf_bookmark_button);
        assertTrue(bookmark.isSelected());

        // After reopening, the button starts deselected on page 0 and becomes selected only once
        // page 1 is shown. The bookmark outlives the activity, and the button's state follows the
        // current page.
        reader.finish();
        reader = open();
        assertFalse(reader.findViewById(R.id.pdf_bookmark_button).isSelected());
        reader.showPage(1);
        assertTrue(reader.findViewById(R.id.pdf_bookmark_button).isSelected());
        reader.showPage(0);

        tapPage();
        press(R.id.pdf_catalog_button);
        CatalogView catalog = (CatalogView) ShadowDialog.getLatestDialog();
        assertTrue(catalog.isShowing());
        // The catalog dialog's content view holds the list as its first child. Four rows are
        // expected, and row 0 is the bookmark of page index 1.
        ListView rows = (ListView) ((ViewGroup) catalog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1 + 3, rows.getCount());
        assertEquals(app.getString(R.string.pdf_bookmark_item, 2), rows.getItemAtPosition(0));
        // Choosing the bookmark row closes the catalog and shows the bookmarked page.
        rows.performItemClick(null, 0, 0);
        idle();
        assertFalse(catalog.isShowing());
        assertEquals(1, currentPage());

        // Pressing the button on a bookmarked page removes the bookmark from the manager, not only
        // the selection.
        press(R.id.pdf_bookmark_button);
        assertFalse(reader.findViewById(R.id.pdf_bookmark_button).isSelected());
        assertFalse(reader.bookmarkManager.isBookmarked(1));
    }

    @Test
    public void brightnessAndDayModeSetTheWindowBrightness() {
        tapPage();
        press(R.id.button_bright);
        assertTrue(reader.toolsBar.isPanelShowing());
        assertEquals(ToolbarButton.BRIGHTBUTTON, reader.toolsBar.getActiveButton());
        BrightSettingView bright = reader.brightSettingView;
        SeekBar light = (SeekBar) bright.findViewById(R.id.light_control_seekbar);
        // The stored brightness is the bar's progress plus 30: progress 70 gives 100, and the
        // window gets 100 / 255. Day mode below bears this out, with 30 at progress 0 and 255 at
        // progress 225.
        userSeeks(light, 70);
        assertEquals(100, AppConfig.getBrightness());
        assertEquals(100 / 255.0F, reader.getWindow().getAttributes().screenBrightness, 0.001F);

        // Starting from 100, the first press sets the minimum of 30 and closes the panel; the
        // second sets 255, full window brightness 1.0.
        press(R.id.button_day);
        assertEquals(30, AppConfig.getBrightness());
        assertEquals(30 / 255.0F, reader.getWindow().getAttributes().screenBrightness, 0.001F);
        assertEquals(0, light.getProgress());
        assertFalse(reader.toolsBar.isPanelShowing());

        press(R.id.button_day);
        assertEquals(255, AppConfig.getBrightness());
        assertEquals(1.0F, reader.getWindow().getAttributes().screenBrightness, 0.001F);
        assertEquals(225, light.getProgress());
    }

    @Test
    public void cropCutsEveryPageToThePrintedPartAndZoomEnlargesThePage() throws Exception {
        tapPage();
        // The first press enters CROPING mode and shows the crop view. Its frame is found in a
        // background job, after which it fits page 0's printed part.
        press(R.id.button_cutting);
        assertSame(ReaderMode.CROPING, reader.readerMode);
        assertEquals(View.VISIBLE, reader.cropView.getVisibility());
        finishBackgroundJob();
        RectF printed = PdfFixture.fractionOf(RECTS[0]);
        assertRect(printed, reader.cropView.getCropFraction());

        // The second press cuts the pages to the frame: the printed part now fills the page.
        press(R.id.button_cutting);
        assertSame(ReaderMode.GALLERY, reader.readerMode);
        assertTrue(reader.cropApplied);
        // Once the pages are cut, the printed part fills the whole picture, 0..1 on both axes.
        assertRect(new RectF(0, 0, 1, 1), printedPart());
        reader.showPage(2);
        idle();
        // Every page is cut to the same part: 120 x 150 points here.
        float aspect = printed.height() * PdfFixture.PAGE_HEIGHT / (printed.width() * PdfFixture.PAGE_WIDTH);
        assertEquals(shownPage(2).getWidth() * aspect, shownPage(2).getHeight(), 1);

        // The next press gives the whole pages back and starts a new frame.
        press(R.id.button_cutting);
        finishBackgroundJob();
        assertFalse(reader.cropApplied);
        assertRect(PdfFixture.fractionOf(RECTS[2]), printedPart());
        assertRect(PdfFixture.fractionOf(RECTS[2]), reader.cropView.getCropFraction());
        press(R.id.button_cutting);
        assertRect(new RectF(0, 0, 1, 1), printedPart());

        // Each zoom press runs a background job; the scale goes to 5.0 and then back to 1.0.
        press(R.id.button_zoom);
        finishBackgroundJob();
        assertEquals(5.0F, reader.getCurrentScale(), 0.001F);
        press(R.id.button_zoom);
        finishBackgroundJob();
        assertEquals(1.0F, reader.getCurrentScale(), 0.001F);
    }

    @Test
    public void orientationTurnsTheScreenAndCropIsRefusedInLandscape() {
        tapPage();
        // The orientation button both stores landscape in AppConfig and requests it for the
        // window.
        press(R.id.button_orientation);
        assertTrue(AppConfig.isLandscape());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());

        // In landscape, cropping is refused with a toast and the reader stays in GALLERY mode.
        press(R.id.button_cutting);
        assertEquals(app.getString(R.string.crop_hor_toast), ShadowToast.getTextOfLatestToast());
        assertSame(ReaderMode.GALLERY, reader.readerMode);

        // A reader opened later starts in the stored orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, open().getRequestedOrientation());

        press(R.id.button_orientation);
        assertFalse(AppConfig.isLandscape());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reader.getRequestedOrientation());
    }

    @Test
    public void backLeavesTheReaderAndClosesTheBook() {
        // currentBookPath is static and holds the opened file's path. Back finishes the activity,
        // empties the path and drops pageNavigator.
        assertEquals(readerIntent.getData().getPath(), PDFMainActivity.currentBookPath);
        tapPage();
        press(R.id.pdf_back_button);
        assertTrue(reader.isFinishing());
        assertEquals("", PDFMainActivity.currentBookPath);
        assertNull(reader.pageNavigator);
    }
}
