/*
 * Walks through plugin installation from the screens. The first test goes from the settings screen
 * to the plugin list and then to the pdf plugin's page. Clicking its row there downloads and
 * installs the plugin, updates the list status and posts a notice that opens the page again. A
 * second click, confirmed in a dialog, uninstalls it. The second test opens the office app's page
 * directly: the download stops at CAN_INSTALL, the next click starts the system installer, and
 * once a package is registered the page shows USING and offers removal through ACTION_DELETE.
 */
package com.obletec.bplusc.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirotra.client.R;
import com.obletec.bplusc.httpservice.download.AppContext;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.settings.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * PL1: the plugin list, opened from the settings screen, shows each plugin's state; a plugin's page installs it by download (and
 * unzip, or the system installer for the office app) and uninstalls it.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginManagementTest
{
    private Application app;

    @Before
    public void setUp() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        PluginFixture.reset(app);
    }

    @Test
    public void thePdfPluginInstallsFromItsPageAndUninstalls() throws Exception
    {
        // The settings screen's last row opens the plugin list.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The settings layout's root is the first child under android.R.id.content, and its
        // children are the rows.
        ViewGroup rows = (ViewGroup) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        Intent list = shadowOf(settings).getNextStartedActivity();
        PluginManagement management = Robolectric.buildActivity(PluginManagement.class, list).setup().get();
        // This status view belongs to the list screen, and it is checked again after the install
        // and the uninstall.
        TextView listStatus = (TextView) management.pdfItem.findViewById(R.id.plugin_item_status);
        assertEquals(app.getString(R.string.plug_in_manage_status_uninstalled), listStatus.getText().toString());

        management.pdfItem.performClick();
        Intent open = shadowOf(management).getNextStartedActivity();
        assertEquals(PluginInfo.class.getName(), open.getComponent().getClassName());
        PluginInfo page = Robolectric.buildActivity(PluginInfo.class, open).setup().get();
        // The page opened from the pdf item reports 0203 as its current plugin; its row is keyed
        // by that id.
        assertEquals("0203", PluginInfo.getCurrentPluginId());
        RelativeLayout row = page.rows.get("0203");
        PluginInfoData data = (PluginInfoData) row.getTag();
        // Each row's data object is its tag; the test waits until that object has a url before
        // clicking.
        PluginFixture.await(() -> data.url != null);

        row.performClick();
        // On an uninstalled pdf row, one click leads through download and install to USING.
        PluginFixture.await(() -> data.status == PluginStatus.USING);
        assertTrue(PluginUtils.isPdfPluginInstalled());
        // Once installed, 0203 has no stored status value in AppContext.
        assertEquals(null, AppContext.getPluginValue("0203", "status"));
        // The list screen's status changes to installed, which the test polls for.
        PluginFixture.await(() -> listStatus.getText().toString().equals(app.getString(R.string.plug_in_manage_status_installed)));
        Notification notice = PluginFixture.pluginNotice(app);
        assertTrue(shadowOf(notice).getContentText().toString().endsWith(app.getString(R.string.downloaded)));
        // The notice's content intent opens the plugin page, with the plugin id in the
        // PLUGIN_ID_TAG extra.
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(PluginInfo.class.getName(), tap.getComponent().getClassName());
        assertEquals("0203", tap.getStringExtra("PLUGIN_ID_TAG"));

        // Clicking the installed row opens a confirmation dialog, and its positive button
        // uninstalls.
        row.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PluginUtils.isPdfPluginInstalled());
        assertEquals(PluginStatus.CAN_DOWNLOAD, data.status);
        assertEquals(app.getString(R.string.plug_in_manage_status_uninstalled), listStatus.getText().toString());
    }

    @Test
    public void theOfficeAppIsDownloadedAndLeftToTheSystemToInstallAndRemove() throws Exception
    {
        // The page opens directly with the plugin id extra, and the controller is kept so the page
        // can be paused and resumed later.
        ActivityController<PluginInfo> controller = Robolectric.buildActivity(PluginInfo.class,
                new Intent(app, PluginInfo.class).putExtra("PLUGIN_ID_TAG", "0204")).setup();
        PluginInfo page = controller.get();
        RelativeLayout row = page.rows.get("0204");
        PluginInfoData data = (PluginInfoData) row.getTag();
        PluginFixture.await(() -> data.url != null);

        row.performClick();
        // For 0204 the download ends at CAN_INSTALL rather than USING.
        PluginFixture.await(() -> data.status == PluginStatus.CAN_INSTALL);
        row.performClick();
        // The next click starts an ACTION_VIEW intent with the APK MIME type, pointing at the
        // downloaded, non-empty file.
        Intent install = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).length() > 0);

        // Registers the package with the shadow package manager, as the system installer would.
        PackageInfo office = new PackageInfo();
        office.packageName = "com.ophone.reader.office";
        office.applicationInfo = new ApplicationInfo();
        office.applicationInfo.packageName = office.packageName;
        shadowOf(app.getPackageManager()).installPackage(office);
        // The page shows USING only after a pause and resume, once the package has been
        // registered.
        controller.pause().resume();
        assertEquals(PluginStatus.USING, data.status);
        // With the app installed, the click asks the system to remove it through a package: URI.
        row.performClick();
        Intent uninstall = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.ophone.reader.office", uninstall.getDataString());
    }
}
