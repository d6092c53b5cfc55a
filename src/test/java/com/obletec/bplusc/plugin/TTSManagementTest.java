/*
 * Runs the two voice packs through queueing, pausing, resuming, install and deletion on the TTS
 * screen. A loopback socket stands in for the female pack's server: it sends half of a 200-byte
 * body and then stalls. This keeps the female pack downloading while the male pack queues and is
 * paused. Once the socket is released, both packs reach PAUSE, and the pause is stored in
 * AppContext. Continuing the male pack installs it alone, its notice opens the TTS screen, and a
 * long click with confirmation deletes it.
 */
package com.obletec.bplusc.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirotra.client.R;
import com.obletec.bplusc.httpservice.download.AppContext;
import com.obletec.bplusc.plugin.model.PluginInfoData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

/**
 * PL2: the male and female voice packs download one after another, show their progress, pause,
 * go on, unzip into the TTS folder and are deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class TTSManagementTest
{
    private Application app;

    /**
     * Kept in a field so that click can reset its lastClickTime before every click.
     */
    private TTSManagement management;

    @Before
    public void setUp() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        PluginFixture.reset(app);
    }

    private void click(RelativeLayout row)
    {
        // Resets the screen's lastClickTime before every click, then idles the main looper so the
        // click's posted work runs.
        management.lastClickTime = 0;
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers one download with its headers and half its 200 bytes, then stalls until released. */
    private static Thread stall(ServerSocket socket, CountDownLatch release)
    {
        // Serves a single connection on its own thread so the test thread can keep clicking while
        // the download is in progress.
        Thread thread = new Thread(() -> {
            try (Socket s = socket.accept())
            {
                InputStream in = s.getInputStream();
                // Reads the request until it sees four line-end characters in a row, the blank
                // line that ends the headers; any other character sets the count back to zero.
                for (int c, n = 0; n < 4 && (c = in.read()) != -1; )
                {
                    n = (c == '\r' || c == '\n') ? n + 1 : 0;
                }
                OutputStream out = s.getOutputStream();
                // Announces bytes 0 to 199 of 200 as a 206 reply but sends only 100 of them.
                out.write(("HTTP/1.1 206 Partial Content\r\nContent-Range: bytes 0-199/200\r\nContent-Length: 200\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                out.write(new byte[100]);
                out.flush();
                // Keeps the connection open until the test counts the latch down; the socket then
                // closes with 100 bytes still missing.
                release.await();
            }
            catch (Exception e)
            {
                // the download sees the connection end
            }
        });
        thread.start();
        return thread;
    }

    @Test
    public void voicePacksQueuePauseGoOnInstallAndAreDeleted() throws Exception
    {
        management = Robolectric.buildActivity(TTSManagement.class).setup().get();
        RelativeLayout male = (RelativeLayout) TTSManagement.pluginViews.get("0401");
        RelativeLayout female = (RelativeLayout) TTSManagement.pluginViews.get("0402");
        PluginInfoData maleData = (PluginInfoData) male.getTag();
        PluginInfoData femaleData = (PluginInfoData) female.getTag();
        PluginFixture.await(() -> maleData.url != null && femaleData.url != null);
        assertEquals(PluginStatus.CAN_DOWNLOAD, maleData.status);

        CountDownLatch release = new CountDownLatch(1);
        // Port 0 lets the system pick a free loopback port, and the backlog of 1 is enough for the
        // one download.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
        {
            Thread server = stall(socket, release);
            // Only the female pack is pointed at the stalling socket; the male pack keeps the url
            // from the test server.
            femaleData.url = "http://127.0.0.1:" + socket.getLocalPort() + "/0402.zip";
            click(female);
            PluginFixture.await(() -> femaleData.status == PluginStatus.DOWNLOADING);
            // The status label shows progress as a percentage with two decimals.
            assertEquals("0.00%", ((TextView) female.findViewById(R.id.plugin_item_status)).getText().toString());
            click(male);
            // While the female pack downloads, a click on the male pack puts it in WAITING instead
            // of starting a second download.
            PluginFixture.await(() -> maleData.status == PluginStatus.WAITING);
            // A second click on the waiting male pack, followed by the socket's release, leaves
            // both packs in PAUSE, which the test waits for below.
            click(male);
            release.countDown();
            server.join();
        }
        PluginFixture.await(() -> maleData.status == PluginStatus.PAUSE && femaleData.status == PluginStatus.PAUSE);
        // The pause is stored as the PAUSE ordinal, written as a string, under the status key of
        // 0401.
        assertEquals(String.valueOf(PluginStatus.PAUSE.ordinal()), AppContext.getPluginValue("0401", "status"));
        // A paused row's click label reads continue.
        assertEquals(app.getString(R.string.plug_in_manage_status_continue),
                ((TextView) male.findViewById(R.id.plugin_item_click)).getText().toString());
        assertFalse(PluginUtils.isMaleTtsInstalled());

        // Continuing the male pack downloads it from the test server until it reaches CAN_USE; the
        // female pack stays uninstalled.
        click(male);
        PluginFixture.await(() -> maleData.status == PluginStatus.CAN_USE);
        assertTrue(PluginUtils.isMaleTtsInstalled());
        assertFalse(PluginUtils.isFemaleTtsInstalled());
        Intent tap = shadowOf(PluginFixture.pluginNotice(app).contentIntent).getSavedIntent();
        assertEquals(TTSManagement.class.getName(), tap.getComponent().getClassName());

        // A long click on the row asks for confirmation, and the positive button deletes the male
        // pack and sets it back to CAN_DOWNLOAD.
        male.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PluginUtils.isMaleTtsInstalled());
        assertEquals(PluginStatus.CAN_DOWNLOAD, maleData.status);
    }
}
