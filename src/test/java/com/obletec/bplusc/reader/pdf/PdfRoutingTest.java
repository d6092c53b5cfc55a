/*
 * Checks where the manifest sends a VIEW intent for a local file. Each test resolves the intent to
 * LocalBookDistribution through route, lets that activity's one-second delay pass, and inspects
 * the intent it started. Two things pick the target: whether the pdf plugin file exists and
 * whether LocalMainActivity's static instance is set. setUp and tearDown clear both so no test
 * leaks them into another. PDFMainActivityTest also uses route to get its reader intent.
 */
package com.obletec.bplusc.reader.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.plugin.PluginInfo;
import com.obletec.bplusc.reader.LocalBookDistribution;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.mirotra.client.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

/**
 * B2: a VIEW intent for a local file reaches LocalBookDistribution through the manifest, which
 * opens it a second later: a pdf in PDFMainActivity when the pdf plugin is installed, else the
 * download toast and the plugin page (or the shelf when it is not running); a txt in
 * LocalBookReader, or through the shelf when it is not running.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfRoutingTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppConfig.init(app);
        // Removes a plugin file another test may have left, so these tests start without the
        // plugin.
        PdfFixture.uninstallPdfPlugin();
    }

    @After
    public void tearDown() {
        PdfFixture.uninstallPdfPlugin();
        // Clears the instance shelfRunning sets, so the next test sees no running shelf.
        ReflectionHelpers.setStaticField(LocalMainActivity.class, "instance", null);
    }

    /** Starts what the manifest picks for a VIEW of this file and returns the activity it starts a second later. */
    static Intent route(Uri file, String type) {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(file, type);
        // Exactly one handler must match, so no chooser is involved, and it must be
        // LocalBookDistribution.
        List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view, 0);
        assertEquals(1, handlers.size());
        assertEquals(LocalBookDistribution.class.getName(), handlers.get(0).activityInfo.name);
        LocalBookDistribution distribution = Robolectric.buildActivity(LocalBookDistribution.class, view).setup().get();
        // Moves the main looper's clock ahead one second so the delayed start runs; the activity
        // finishes once it has started the next one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(distribution.isFinishing());
        // Returns the started intent, not an activity, so callers check its component, data and
        // extras.
        return shadowOf(distribution).getNextStartedActivity();
    }

    private void shelfRunning() {
        // Makes the shelf look running by setting its static instance to an object made by its
        // constructor, without any lifecycle calls.
        ReflectionHelpers.setStaticField(LocalMainActivity.class, "instance", ReflectionHelpers.callConstructor(LocalMainActivity.class));
    }

    private Uri file(String name) {
        return Uri.fromFile(new File(app.getCacheDir(), name));
    }

    @Test
    public void aPdfOpensInThePdfReaderOnceThePluginIsInstalled() throws Exception {
        PdfFixture.installPdfPlugin();
        Intent started = route(file("book.pdf"), "application/pdf");
        assertEquals(PDFMainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(file("book.pdf"), started.getData());
        // An upper-case file name reaches the PDF reader too.
        assertEquals(PDFMainActivity.class.getName(), route(file("BOOK.PDF"), "application/pdf").getComponent().getClassName());
    }

    @Test
    public void withoutThePluginAPdfLeadsToThePdfPluginPage() {
        shelfRunning();
        Intent started = route(file("book.pdf"), "application/pdf");
        assertEquals(app.getString(R.string.plug_in_pdf_download_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(PluginInfo.class.getName(), started.getComponent().getClassName());
        // The plugin page is told which plugin to show through the PLUGIN_ID_TAG extra.
        assertEquals("0203", started.getStringExtra("PLUGIN_ID_TAG"));
    }

    @Test
    public void withoutThePluginOrTheShelfAPdfStartsTheShelf() {
        Intent started = route(file("book.pdf"), "application/pdf");
        assertEquals(app.getString(R.string.plug_in_pdf_download_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(LocalMainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aTxtOpensInTheLocalBookReader() {
        shelfRunning();
        Intent started = route(file("book.txt"), "text/plain");
        assertEquals(LocalBookReader.class.getName(), started.getComponent().getClassName());
        assertEquals(file("book.txt"), started.getData());
    }

    @Test
    public void withoutTheShelfATxtIsHandedToTheShelf() {
        Intent started = route(file("book.txt"), "text/plain");
        assertEquals(LocalMainActivity.class.getName(), started.getComponent().getClassName());
        // Without a running shelf, the txt's intent travels inside the shelf's intent as the
        // SMS_wakeupintent extra, still carrying the file's uri.
        Intent wakeup = started.getParcelableExtra("SMS_wakeupintent");
        assertEquals(file("book.txt"), wakeup.getData());
    }
}
