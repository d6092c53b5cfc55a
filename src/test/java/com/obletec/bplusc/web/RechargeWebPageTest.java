/*
 * Starts RechargeWebPage activities against the local test server with the token tk. The tests
 * check how the page's address is chosen and how an SMS code from the server reaches the page.
 * They also check how the closing actions set the activity result and how the charge-SMS actions
 * report back to the page. Bridge actions go through the web view's registered interface and are
 * followed by a main-looper drain. post talks to the server directly to obtain the message it
 * would send.
 */
package com.obletec.bplusc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.mirotra.client.TestServer;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.network.CarrierInfo;
import com.obletec.bplusc.reader.ui.ThemeColors;
import com.obletec.bplusc.util.ErrorMessages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * W2: the recharge page's address comes from its extra or the server's description key, the SMS code
 * the server sends is filled into the page, and the page's end reaches the caller as a result.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeWebPageTest
{
    private Application app;

    private String server;

    @Before
    public void setUp() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        ErrorMessages.init(app);
        ThemeColors.init(app);
        AppConfig.init(app);
        server = TestServer.start();
        ErrorMessages.setToken("tk");
    }

    /**
     * A null url leaves the URL extra out, so the page has to obtain its address some other way.
     */
    private RechargeWebPage start(String url)
    {
        Intent intent = new Intent(app, RechargeWebPage.class);
        if (url != null)
        {
            intent.putExtra("URL", url);
        }
        return Robolectric.buildActivity(RechargeWebPage.class, intent).setup().get();
    }

    private static void call(RechargeWebPage page, String action, String json)
    {
        ((BPlusCWebView.Bridge) shadowOf(page.mWebView).getJavascriptInterface("bplusc")).callBack(action, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addressFromTheExtraOrTheServersDescription() throws Exception
    {
        // The page adds fsrc=3 before the token and enterprise parameters.
        String expected = server + "files/web/recharge.html?fsrc=3&tokenid=tk&enterpriseId=1";
        assertEquals(expected, shadowOf(start(server + "files/web/recharge.html").mWebView).getLastLoadedUrl());

        // Without the extra, the address arrives asynchronously from the server, so the test polls
        // for about 5 seconds until it is loaded.
        RechargeWebPage page = start(null);
        for (int i = 0; i < 250 && !expected.equals(shadowOf(page.mWebView).getLastLoadedUrl()); i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, shadowOf(page.mWebView).getLastLoadedUrl());
    }

    @Test
    public void theSmsCodeIsFilledIn() throws Exception
    {
        RechargeWebPage page = start(server + "files/web/recharge.html");
        String reply = post(server + "getRechargeSmsCode", "msisdn=13800138000");
        // The server's reply names the sending number and the message text, and both are captured
        // for the delivery below.
        Matcher sms = Pattern.compile("sender=\"(\\d+)\" text=\"([^\"]+)\"").matcher(reply);
        assertTrue(reply, sms.find());
        // startSMSReceiver tells the page to watch for messages from that sender, with featureStr
        // as the text that comes right before the code.
        call(page, "startSMSReceiver", "{\"callingNum\":\"" + sms.group(1) + "\",\"featureStr\":\"：\"}");

        // The message arrives as a system SMS_RECEIVED broadcast carrying one PDU built from the
        // sender and the text.
        Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED");
        received.putExtra("pdus", new Object[] { TestServer.deliverPdu(sms.group(1), sms.group(2)) });
        app.sendBroadcast(received);
        shadowOf(Looper.getMainLooper()).idle();
        // The expected code is the run of digits after the marker, and the page receives it
        // through nzmAutoEnter.
        Matcher code = Pattern.compile("：(\\d+)").matcher(sms.group(2));
        assertTrue(code.find());
        assertEquals("javascript:nzmAutoEnter('" + code.group(1) + "')", shadowOf(page.mWebView).getLastLoadedUrl());
    }

    @Test
    public void thePagesEndReachesTheCaller()
    {
        RechargeWebPage charged = start(server + "files/web/recharge.html");
        call(charged, "continueTasksAfterCharge", "{}");
        assertTrue(charged.isFinishing());
        assertEquals(4, shadowOf(charged).getResultCode());

        // A fresh page is needed for the second action, because the first action finished its
        // activity.
        RechargeWebPage closed = start(server + "files/web/recharge.html");
        call(closed, "closeRechargePage", "{}");
        assertTrue(closed.isFinishing());
        assertEquals(2, shadowOf(closed).getResultCode());
    }

    /**
     * Writes the form body, which setDoOutput turns into a POST, and returns the whole response
     * read as UTF-8.
     */
    private static String post(String url, String form) throws Exception
    {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream())
        {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream())
        {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void theChargeSmsIsSentAndItsResultGoesToThePage()
    {
        // Before the device reports telephony and a ready SIM, the first charge action passes the
        // escaped value shown to SmsSendResults instead of 200.
        CarrierInfo.getInstance().init(app);
        RechargeWebPage page = start(server + "files/web/recharge.html");
        call(page, "sendSMSForChargeAck", "{\"receiver\":\"10086\",\"content\":\"YES\"}");
        assertEquals("javascript:SmsSendResults('\\u002d2')", shadowOf(page.mWebView).getLastLoadedUrl());

        // Once telephony is present and the SIM is ready, the UNICOM action reports 200 and opens
        // the SMS composer addressed to the receiver, with the content as the body.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        call(page, "sendSMSForUNICOMChargeAck", "{\"receiver\":\"10010\",\"content\":\"OK\"}");
        assertEquals("javascript:SmsSendResults('200')", shadowOf(page.mWebView).getLastLoadedUrl());
        Intent composer = shadowOf(page).getNextStartedActivity();
        assertEquals("smsto:10010", composer.getDataString());
        assertEquals("OK", composer.getStringExtra("sms_body"));
        // None of these calls may send a broadcast whose action starts with UPDATE_HEADER.
        for (Intent sent : shadowOf(app).getBroadcastIntents())
        {
            assertFalse(sent.getAction().startsWith("UPDATE_HEADER"));
        }
    }
}
