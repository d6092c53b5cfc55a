/*
 * Drives LocalFileActivity against a Books folder in external storage that holds a small txt file
 * and an empty jpg. The test waits for the list adapter and checks that exactly one entry is
 * listed. It then clicks that entry and the confirm button. Finally it expects a DownloadDb row
 * for the file's path, named after the file without its extension and typed "txt", one shelf entry
 * of type 4, and the activity finishing.
 */
package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.mirotra.client.R;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.DownloadDb;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.util.ErrorMessages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Local file import (B2): a chosen file under external storage lands on the shelf as a local book. */
@RunWith(RobolectricTestRunner.class)
public class LocalFileActivityTest
{
    @After
    public void tearDown()
    {
        // Closing all databases keeps the imported row from appearing in other tests' shelves.
        DatabaseManager.closeAll();
    }

    @Test
    public void aChosenFileIsImportedToTheShelf() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        ErrorMessages.init(app);
        File dir = new File(Environment.getExternalStorageDirectory(), "Books");
        dir.mkdirs();
        File book = new File(dir, "Notes.txt");
        FileOutputStream out = new FileOutputStream(book);
        out.write("chapter one".getBytes("UTF-8"));
        out.close();
        // The empty jpg lies next to the txt. The count of 1 below shows that it is not listed.
        new File(dir, "photo.jpg").createNewFile();

        LocalFileActivity activity = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.screens_list);
        // The adapter is set asynchronously. The loop polls up to 250 times at 20 ms, about 5 s,
        // running main-looper work between sleeps.
        for (int i = 0; i < 250 && list.getAdapter() == null; i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        activity.findViewById(R.id.screens_list_button).performClick();

        // The record is looked up by the file's full path, which the import stores in the path
        // column.
        BookRecord record = DownloadDb.getInstance().query("path=?", new String[] { book.getPath() });
        assertEquals("txt", record.contentType);
        assertEquals("Notes", record.contentName);
        assertTrue(activity.isFinishing());
        List<BookshelfItem> shelf = BookshelfManager.getInstance(app).getShelfItems(null);
        assertEquals(1, shelf.size());
        assertEquals(4, shelf.get(0).type);
    }
}
