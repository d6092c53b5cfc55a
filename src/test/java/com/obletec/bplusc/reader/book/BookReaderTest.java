package com.obletec.bplusc.reader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.mirotra.client.TestServer;
import com.neusoft.reader.ui.pageflip.PageType;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.reader.page.PageContent;
import com.obletec.bplusc.reader.ui.ThemeColors;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.StorageUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * BR1: an online book opened by the intent JSWebView.startCommonReader builds, against the server
 * replacement's book 1001 (its first chapter, 1, opens with "他沿着小溪往上走").
 */
@RunWith(RobolectricTestRunner.class)
public class BookReaderTest
{
    @After
    public void tearDown()
    {
        DatabaseManager.closeAll();
    }

    private static void await(BooleanSupplier done) throws InterruptedException
    {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String squeeze(String s)
    {
        return s.replaceAll("<[^>]*>", "").replaceAll("[\\s\\u3000]", "");
    }

    @Test
    public void opensChapterAndPagesOn() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        ErrorMessages.init(app);
        AppConfig.init(app);
        ThemeColors.init(app);
        StorageUtils.setContext(app);
        TestServer.start();
        Intent intent = new Intent(app, BookReader.class).putExtra("CONTENT_ID_TAG", "1001")
                .putExtra("CHAPTER_ID_TAG", "1").putExtra("BOOKNAME_TAG", "山间小记")
                .putExtra("TAG_FROM_DETAIL_FORTRACK", true);
        final BookReader reader = Robolectric.buildActivity(BookReader.class, intent).setup().get();
        await(() -> reader.currentPage != null && reader.chapterInfo2 != null);

        PageContent first = reader.currentPage;
        String chapter = squeeze(reader.chapterInfo2.getContent());
        String firstText = squeeze(first.getText());
        assertTrue(firstText.contains("他沿着小溪往上走"));
        assertTrue(chapter.startsWith(firstText));

        reader.pageFlipWidget.flip(PageType.NEXT_PAGE);
        await(() -> reader.currentPage != first && reader.pageFlipWidget.isIdle());
        PageContent second = reader.currentPage;
        assertNotSame(first, second);
        assertEquals(first.getEndPosition(), second.getStartPosition());
        assertTrue(chapter.startsWith(firstText + squeeze(second.getText())));
    }
}
