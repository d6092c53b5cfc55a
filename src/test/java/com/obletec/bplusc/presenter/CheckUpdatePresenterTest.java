/*
 * Starts the test server, sends the update check with no parameters and waits for the reply to
 * reach the handler; that reply must carry the check's request type, and in arg1 the 7016 given to
 * a client that is already up to date.
 */
package com.obletec.bplusc.presenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mirotra.client.TestServer;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.util.ErrorMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The server's "no newer client" code reaches the update check's handler.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckUpdatePresenterTest
{
    private final ArrayList<Message> replies = new ArrayList<Message>();

    private final Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Copied since the looper recycles the message once it has been dispatched.
            replies.add(Message.obtain(msg));
        }
    };

    @Test
    public void latestClientGets7016() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        ErrorMessages.init(app);
        AppConfig.init(app);
        TestServer.start();
        new CheckUpdatePresenter(handler).sendRequest(null);
        // Polls for about 5 seconds, idling the main looper so the posted reply gets handled;
        // without a reply, get(0) throws.
        for (int i = 0; i < 250 && replies.isEmpty(); i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(CheckUpdatePresenter.REQUEST_TYPE, replies.get(0).what);
        assertEquals(7016, replies.get(0).arg1);
    }
}
