/*
 * Records each onCallBack call through an anonymous subclass and drives the bridge object fetched
 * from the shadow web view. It then drains the main looper so that posted callbacks run before the
 * assertions.
 */
package com.obletec.bplusc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The page-facing bridge: window.bplusc.callBack(action, json) reaches onCallBack on the main thread
 * with the parameters as strings; an unknown action is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class BPlusCWebViewTest
{
    @Test
    public void pageCallReachesOnCallBack()
    {
        final List<Object[]> calls = new ArrayList<Object[]>();
        BPlusCWebView view = new BPlusCWebView(RuntimeEnvironment.getApplication())
        {
            @Override
            public void onCallBack(Actions action, HashMap params)
            {
                calls.add(new Object[] { action, params });
            }
        };
        BPlusCWebView.Bridge bridge = (BPlusCWebView.Bridge) shadowOf(view).getJavascriptInterface("bplusc");
        bridge.callBack("startMagazineReader", "{\"contentID\":\"1001\",\"offset\":3,\"bigLogo\":null}");
        bridge.callBack("noSuchAction", "{}");
        // Nothing is recorded before the looper runs, which shows that the bridge posts its work
        // instead of calling onCallBack on the caller's thread.
        assertTrue(calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        // Only one call arrives, because the unknown action name produced none.
        assertEquals(1, calls.size());
        assertEquals(BPlusCWebView.Actions.startMagazineReader, calls.get(0)[0]);
        HashMap params = (HashMap) calls.get(0)[1];
        assertEquals("1001", params.get("contentID"));
        // The JSON number 3 comes back as the string "3".
        assertEquals("3", params.get("offset"));
        // A JSON null stays in the map as a key with a null value instead of being left out.
        assertTrue(params.containsKey("bigLogo"));
        assertNull(params.get("bigLogo"));
        assertTrue(view.getSettings().getJavaScriptEnabled());
    }
}
