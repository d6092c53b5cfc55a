package com.obletec.bplusc.reader.localbook;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.reader.ui.ThemeColors;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.StorageUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Opens the local book reader the way the program does and waits for its pages. */
final class LocalBookFixture
{
    /** The reader opened last */
    static ActivityController<LocalBookReader> controller;

    private LocalBookFixture()
    {
    }

    /** The settings the main screen leaves at its first start. */
    static Application start()
    {
        Application app = RuntimeEnvironment.getApplication();
        ErrorMessages.init(app);
        AppConfig.init(app);
        ThemeColors.init(app);
        StorageUtils.setContext(app);
        AppConfig.setFontSize(21);
        AppConfig.save();
        return app;
    }

    /** A txt book of chapters headed "第N章", each of lines sentences. */
    static String book(int chapters, int lines)
    {
        StringBuilder book = new StringBuilder();
        for (int c = 1; c <= chapters; c++)
        {
            book.append("第").append(c).append("章 标题").append(c).append('\n');
            for (int i = 0; i < lines; i++)
            {
                book.append("第").append(c).append('-').append(i).append("句，阅读器把它排在页上。\n");
            }
        }
        return book.toString();
    }

    static File write(File folder, String name, byte[] content) throws Exception
    {
        File file = new File(folder, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
        return file;
    }

    /** The intent the bookshelf opens a local book with. */
    static Intent fromShelf(File file)
    {
        return new Intent().putExtra(LocalBookReader.KEY_FROM, LocalBookReader.ACTION_OFFLINE_OPERATION)
                .putExtra(LocalBookReader.KEY_FILE_PATH, file.getPath()).putExtra("from_bookshelf", true);
    }

    static ActivityController<LocalBookReader> open(Intent intent)
    {
        controller = Robolectric.buildActivity(LocalBookReader.class, intent.setClass(RuntimeEnvironment.getApplication(),
                LocalBookReader.class)).setup();
        return controller;
    }

    /** Closes the reader opened last, which releases its read-aloud notice; the databases close. */
    static void close()
    {
        if (controller != null && !controller.get().isDestroyed())
        {
            controller.pause().stop().destroy();
        }
        controller = null;
        DatabaseManager.closeAll();
    }

    /** Opens the book and waits until its first page shows and its chapters are listed. */
    static LocalBookReader openAndLoad(Intent intent) throws Exception
    {
        final LocalBookReader reader = open(intent).get();
        await(() -> reader.pageContent != null && reader.bookLoader.mChaptersListed);
        idle(100);
        return reader;
    }

    static void await(BooleanSupplier done) throws Exception
    {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++)
        {
            idle(20);
        }
        assertTrue(done.getAsBoolean());
    }

    static void idle(int ms) throws Exception
    {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A tap in the middle of the page: the tool bar shows, with its progress panel. */
    static void tapCenter(LocalBookReader reader) throws Exception
    {
        int x = reader.displayMetrics.widthPixels / 2;
        int y = reader.displayMetrics.heightPixels / 2;
        long t = SystemClock.uptimeMillis();
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(600);
    }
}
