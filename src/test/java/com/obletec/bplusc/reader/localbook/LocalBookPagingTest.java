package com.obletec.bplusc.reader.localbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.book.ContentDisplayView;
import com.obletec.bplusc.reader.catalog.model.ChapterItem;
import com.obletec.bplusc.reader.page.PageData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** A local book's pages, fitted by the reading area's text view, tile the text turning forward and back. */
@RunWith(RobolectricTestRunner.class)
public class LocalBookPagingTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pagesTileTheTextForwardAndBack() throws Exception
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppConfig.init(activity);
        StringBuilder book = new StringBuilder();
        for (int i = 0; i < 300; i++)
        {
            book.append("第").append(i).append("句，阅读器把它排在页上。\n");
        }
        File file = folder.newFile("book.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write(book.toString().getBytes("UTF-8"));
        out.close();
        String text = PageDataProvider.decode(book.toString().getBytes("UTF-8"));
        LocalBookLoader loader = new LocalBookLoader(new ContentDisplayView(activity).getContentView(), null);
        loader.mPageProvider = new PageDataProvider(loader, file, "txt");
        loader.mPageProvider.fitter = loader;
        loader.mCurrentChapter = new ChapterItem("", null);
        StringBuilder forward = new StringBuilder();
        int pages = 0;
        for (PageData page; (page = loader.mPageProvider.getPageData(forward.length(), true)) != null; pages++)
        {
            forward.append(page.getText());
        }
        assertEquals(text, forward.toString());
        assertTrue(pages > 2);
        StringBuilder back = new StringBuilder();
        for (PageData page; (page = loader.mPageProvider.getPageData(text.length() - back.length(), false)) != null; )
        {
            back.insert(0, page.getText());
        }
        assertEquals(text, back.toString());
    }
}
