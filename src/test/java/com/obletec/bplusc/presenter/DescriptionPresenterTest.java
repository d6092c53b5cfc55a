/*
 * Checks the description request against the test server: keys go out as a string list, and
 * DescriptionParser turns the reply's DescriptionResult into a key-to-value map. An unreachable
 * server answers -1 with no payload instead. awaitReply() removes each reply it returns.
 */
package com.obletec.bplusc.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mirotra.client.TestServer;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.presenter.parser.DescriptionParser;
import com.obletec.bplusc.presenter.result.DescriptionResult;
import com.obletec.bplusc.util.ErrorMessages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DescriptionPresenterTest
{
    private final ArrayList<Message> replies = new ArrayList<Message>();

    private final Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            replies.add(Message.obtain(msg));
        }
    };

    /**
     * Base URL from TestServer.start(); the first test expects the default URL built on it and the
     * second restores it.
     */
    private String server;

    @Before
    public void setUp() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        ErrorMessages.init(app);
        AppConfig.init(app);
        server = TestServer.start();
    }

    private Message awaitReply() throws InterruptedException
    {
        for (int i = 0; i < 250 && replies.isEmpty(); i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Removing rather than reading keeps a later wait from returning this reply again.
        return replies.remove(0);
    }

    private static Bundle keys(String... keys)
    {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("keys", new ArrayList<String>(Arrays.asList(keys)));
        return bundle;
    }

    @Test
    public void descriptionKeysComeBackFromTheServer() throws Exception
    {
        new DescriptionPresenter(handler).sendRequest(keys("pub_client_sms_switch", "pub_rechargeable_bc_id", "no_such_key"));
        Message reply = awaitReply();
        assertEquals(DescriptionPresenter.REQUEST_TYPE, reply.what);
        assertEquals(0, reply.arg1);
        Map<String, String> values = DescriptionParser.getDescriptions((DescriptionResult) reply.obj);
        assertEquals("1", values.get("pub_client_sms_switch"));
        // Three keys go out but the map holds two, so no_such_key is absent rather than mapped to
        // an empty value.
        assertEquals(2, values.size());
        // After parsing, the parser's default URL is the server base followed by
        // files/web/recharge.html.
        assertEquals(server + "files/web/recharge.html", DescriptionParser.getDefaultUrl());
    }

    @Test
    public void anUnreachableServerGivesMinusOne() throws Exception
    {
        // Port 1 on the loopback address is expected to refuse the connection.
        AppConfig.setServerUrl("http://127.0.0.1:1/");
        new DescriptionPresenter(handler).sendRequest(keys("pub_client_sms_switch"));
        Message reply = awaitReply();
        assertEquals(-1, reply.arg1);
        assertNull(reply.obj);

        // The URL is set through a static setter, so it is put back for the tests that run after
        // this one.
        AppConfig.setServerUrl(server);
    }
}
