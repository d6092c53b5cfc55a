/*
 * Static helpers shared by the plugin tests. reset sets up settings, themes, storage and free
 * space, starts the test server, and deletes the plugin and TTS folders and the saved task file
 * before it initialises AppContext. await polls a condition while idling the main looper.
 * pluginNotice returns the plugin download notification by its id.
 */
package com.obletec.bplusc.plugin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.mirotra.client.TestServer;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.download.AppContext;
import com.obletec.bplusc.reader.recentlyread.NotificationType;
import com.obletec.bplusc.reader.ui.ThemeColors;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.StorageUtils;

import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.function.BooleanSupplier;

/** The plugin tests' common set-up: server, settings, no plugin installed or half downloaded. */
final class PluginFixture
{
    private PluginFixture()
    {
    }

    static void reset(Application app) throws Exception
    {
        ErrorMessages.init(app);
        AppConfig.init(app);
        ThemeColors.init(app);
        StorageUtils.setContext(app);
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        TestServer.start();
        // Deletes both install folders, the plugins folder under the files directory and the
        // plugin_tasks.properties file; AppContext.init runs after the deletion.
        for (String dir : new String[] { "/data/data/com.mirotra.client/Plugins", "/sdcard/com.mirotra.client/TTS",
                new File(app.getFilesDir(), "plugins").getPath(), new File(app.getFilesDir(), "plugin_tasks.properties").getPath() })
        {
            PluginUtils.deleteFile(dir);
        }
        AppContext.init();
    }

    static void await(BooleanSupplier condition) throws InterruptedException
    {
        // Up to 250 rounds of a 20 ms sleep followed by a main looper idle, about five seconds in
        // all; the final assertTrue fails the test if the condition never held.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The plugin download notice in the status bar. */
    static Notification pluginNotice(Application app)
    {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the NOTIFICATION_DOWNLOAD_PLUGIN ordinal.
        return shadowOf(manager).getNotification(NotificationType.NOTIFICATION_DOWNLOAD_PLUGIN.ordinal());
    }
}
