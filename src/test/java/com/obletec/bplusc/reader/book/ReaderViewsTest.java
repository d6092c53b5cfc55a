/*
 * Renders a page through ContentDisplayView into the current-page slot of the shared PageCache,
 * then checks that highlighting a spoken range changes that bitmap and that clearing the highlight
 * restores it pixel for pixel. A second test checks SpeechTextProvider: after an offset is
 * reported inside a sentence, the partial text resumes at that sentence's start. Later offsets
 * then count from that start, and reset brings back the whole page text.
 */
package com.obletec.bplusc.reader.book;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.os.Looper;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.catalog.model.ChapterItem;
import com.obletec.bplusc.reader.page.PageContent;
import com.obletec.bplusc.reader.page.PageData;
import com.neusoft.reader.ui.pageflip.PageCache;
import com.neusoft.reader.ui.pageflip.PageIndex;
import com.neusoft.reader.ui.pageflip.PageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** The reading area draws the page on screen with the text read aloud marked; read aloud resumes at the sentence spoken. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderViewsTest {
    /**
     * Three sentences, each ended by a full stop; the first, "第一句话在这里。", is eight characters, so
     * the second sentence begins at index 8.
     */
    private static final String TEXT = "第一句话在这里。第二句话比较长一些，还在继续。第三句。";

    private static PageContent page() {
        // The PageData spans the whole of TEXT, from 0 to its length; the last argument, 12, is
        // the progress that is later expected as "12%".
        return new PageContent(new PageData(0, TEXT.length(), TEXT), new ChapterItem("第一章", null), 12);
    }

    @Test
    public void pageIsDrawnIntoItsSlotAndTheSpokenTextIsMarked() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        AppConfig.init(activity);
        ContentDisplayView view = new ContentDisplayView(activity);
        // The slot comes from the PageCache singleton, so showPage draws into a bitmap that the
        // cache also holds, and getContent on the slot reports the page drawn.
        PageItem slot = PageCache.getInstance().getPage(PageIndex.CUR_PAGE);
        PageContent page = page();
        view.showPage(slot, page, false);
        view.updatePageInfo(page);
        // An immutable copy taken before any highlight serves as the plain rendering that later
        // bitmaps are compared with.
        Bitmap plain = slot.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        assertEquals(page, slot.getContent());
        assertEquals("12%", view.getProgressText());
        assertEquals(true, drawn(plain));
        // The range 0 to 8 covers the first sentence with its full stop.
        view.setSpeakHighlight(0, 0, 8, false);
        // The main looper is run before each check, so any redraw the view has queued on the main
        // thread has already happened.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, plain.sameAs(slot.getBitmap()));
        view.clearSpeechHighlight();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Clearing must leave no trace: the slot's bitmap is identical to the unmarked copy again.
        assertEquals(true, plain.sameAs(slot.getBitmap()));
    }

    /** Whether anything but the background is on the bitmap. */
    private static boolean drawn(Bitmap bitmap) {
        // The top-left pixel is taken as the background; any pixel that differs from it counts as
        // drawn, and a bitmap of zero size returns false.
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) != bitmap.getPixel(0, 0)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void readingResumesAtTheStartOfTheSentenceBeingSpoken() {
        SpeechTextProvider provider = new SpeechTextProvider();
        PageContent page = page();
        assertEquals(TEXT, provider.getFullText(page));
        int second = TEXT.indexOf("第二句");
        // With the second sentence at 8, the offset 11 lies inside it and is returned unchanged,
        // and the partial text below starts back at 8, the sentence's start.
        assertEquals(second + 3, provider.getSentenceOffset(page, 0, second + 3, false));
        assertEquals(TEXT.substring(second), provider.getPartialText(page));
        // Offsets now count from where the partial text began, so 1 maps to 8 + 1 = 9.
        assertEquals(second + 1, provider.getSentenceOffset(page, 0, 1, false));
        provider.reset();
        // After reset the partial text is the whole page again.
        assertEquals(TEXT, provider.getPartialText(page));
    }
}
