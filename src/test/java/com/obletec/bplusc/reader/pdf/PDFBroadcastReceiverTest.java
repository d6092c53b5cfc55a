/*
 * Checks that the receiver declared in the manifest for the
 * "pdf_broadcast_receivercom.mirotra.client" action writes to AppConfig only the brightness extras
 * an intent actually carries, and that an intent with another action changes nothing.
 */
package com.obletec.bplusc.reader.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.obletec.bplusc.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PDFBroadcastReceiverTest
{
    @Test
    public void theManifestReceiverStoresOnlyTheSettingsSent()
    {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.init(app);
        AppConfig.setBrightness(100);

        // Only ISAUTOBRIGHT is sent, so the brightness must stay at the 100 set above. The
        // broadcast is delivered through the main looper, so it has to be idled before asserting.
        app.sendBroadcast(new Intent("pdf_broadcast_receivercom.mirotra.client").putExtra("ISAUTOBRIGHT", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppConfig.isAutoBrightness());
        assertEquals(100, AppConfig.getBrightness());

        app.sendBroadcast(new Intent("pdf_broadcast_receivercom.mirotra.client").putExtra("BRIGHTNESS", 200));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, AppConfig.getBrightness());
        assertFalse(AppConfig.isAutoBrightness());

        // Calling onReceive directly skips the manifest's action filter, so the values 50 and true
        // must be ignored by the receiver's own action check.
        new PDFBroadcastReceiver().onReceive(app, new Intent("other").putExtra("BRIGHTNESS", 50).putExtra("ISAUTOBRIGHT", true));
        assertEquals(200, AppConfig.getBrightness());
        assertFalse(AppConfig.isAutoBrightness());
    }
}
