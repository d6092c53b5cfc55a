/*
 * Takes one chargeable content id through the licence flow against the local test server, calling
 * the presenter's downloadContent post directly and DrmManager.requestDrm. Before the purchase the
 * reply carries a refusal code and a product order type, requestDrm returns an empty string with
 * one refused event, and no licence file exists. After TestServer.markBought, the same calls
 * succeed and the licence text is written to the file that getLicenceFile names.
 */
package com.obletec.bplusc.drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.os.Bundle;

import com.mirotra.client.TestServer;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.event.listener.EventListener;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.result.DescriptionResult;
import com.obletec.bplusc.util.ErrorMessages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A chargeable book stays unpaid (no address, no licence) until the server has it bought; then the
 * licence comes back and is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class DrmManagerTest
{
    /**
     * Records every event id the listener receives, so the test can count events across both
     * requestDrm calls.
     */
    private final List<Integer> events = new ArrayList<Integer>();

    /**
     * A single listener is shared by both requestDrm calls, so events from the first call are
     * still in the list during the second.
     */
    private final EventListener listener = new EventListener()
    {
        @Override
        public void onEvent(int id)
        {
            events.add(id);
        }
    };

    @Before
    public void setUp() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        ErrorMessages.init(app);
        AppConfig.init(app);
        // Starts the local test server that answers the presenter's posts.
        TestServer.start();
    }

    private static DescriptionResult askAddress(String contentId) throws Exception
    {
        Bundle params = new Bundle();
        params.putString("contentId", contentId);
        // Sends the downloadContent action with only the content id; the test reads the code
        // attribute and the product child from the parsed reply.
        return AbsPresenter.post("downloadContent", params);
    }

    @Test
    public void chargeableBookNeedsThePurchase() throws Exception
    {
        DescriptionResult unpaid = askAddress("1002");
        assertEquals("2016", unpaid.getAttribute("code"));
        assertEquals("8", unpaid.getChild("product").getAttribute("orderType"));
        // An empty string is the result for an unpaid content id, and the refusal is reported to
        // the listener as an event.
        assertEquals("", DrmManager.getInstance().requestDrm("1002", listener, true, true));
        assertEquals(1, events.size());
        assertEquals(DrmManager.EVENT_DRM_REFUSED, (int) events.get(0));
        assertFalse(DrmManager.getLicenceFile("1002").exists());

        // Once the server marks the content bought, the same address request returns code 0.
        TestServer.markBought("1002");
        assertEquals("0", askAddress("1002").getAttribute("code"));
        String licence = DrmManager.getInstance().requestDrm("1002", listener, true, true);
        assertEquals("licence-of-1002", licence);
        // The stored licence file holds exactly the returned text, read as UTF-8.
        assertEquals(licence, new String(Files.readAllBytes(DrmManager.getLicenceFile("1002").toPath()), StandardCharsets.UTF_8));
        // Still one event: the successful request added none, so only the earlier refusal is in
        // the list.
        assertEquals(1, events.size());
    }
}
