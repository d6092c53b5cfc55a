/*
 * Tests that callbacks made through RemoteCallBackProxy and RemoteLoginCallBackProxy reach a local
 * stub with every argument intact and in call order. Each receiver records the arguments it gets,
 * and the test then checks them against what was sent. The first test also checks that a null
 * BlockParcel arrives as null while its id still arrives. The second test checks that string,
 * boolean, null and int arguments arrive in the order they were written.
 */
package com.mirotra.client.httpservice.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteCallBackTest
{
    /** The receiving side, as a service hands it to a client. */
    private static final class Receiver extends IRemoteCallBack$Stub
    {
        /**
         * One entry per onBlockResult call, in arrival order: index 0 holds the block and index 1
         * holds the bid.
         */
        final List<Object[]> calls = new ArrayList<Object[]>();

        @Override
        public IBinder asBinder()
        {
            // Returning the stub itself as its binder is what lets asInterface hand back this same
            // object in the first assertion.
            return this;
        }

        @Override
        public void onBlockResult(BlockParcel block, String bid)
        {
            calls.add(new Object[] { block, bid });
        }
    }

    @Test
    public void aBlockCrossesTheBinderWithItsActionAndData() throws Exception
    {
        Receiver receiver = new Receiver();
        // asInterface on the stub's own binder must yield the stub itself, not a wrapping proxy.
        assertSame(receiver, IRemoteCallBack$Stub.asInterface(receiver));

        BlockParcel block = new BlockParcel("getChapter");
        block.extras = new Bundle();
        block.extras.putString("chapterId", "c7");
        // Both calls go through the proxy rather than straight to the receiver, so the assertions
        // check what arrives after the proxy has handled them.
        IRemoteCallBack proxy = new RemoteCallBackProxy(receiver);
        proxy.onBlockResult(block, "b1");
        // A null block must arrive as null, and its bid must still be delivered as the second
        // recorded call.
        proxy.onBlockResult(null, "b2");

        // The block is checked by its action and extras, not by identity, since the received
        // object need not be the one that was sent.
        BlockParcel received = (BlockParcel) receiver.calls.get(0)[0];
        assertEquals("getChapter", received.getAction());
        assertEquals("c7", received.getExtras().getString("chapterId"));
        assertEquals("b1", receiver.calls.get(0)[1]);
        assertNull(receiver.calls.get(1)[0]);
        assertEquals("b2", receiver.calls.get(1)[1]);
    }

    @Test
    public void loginResultsCrossInTheOrderTheyAreWritten() throws Exception
    {
        // Arguments are flattened in call order: four from onLoginResult, then two from
        // onLoginStatus, which gives the size of 6 checked below.
        final List<Object> got = new ArrayList<Object>();
        IRemoteLoginCallBack$Stub receiver = new IRemoteLoginCallBack$Stub()
        {
            @Override
            public IBinder asBinder()
            {
                return this;
            }

            @Override
            public void onLoginResult(String opType, String result, boolean success, String errorMsg)
            {
                got.add(opType);
                got.add(result);
                got.add(success);
                got.add(errorMsg);
            }

            @Override
            public void onLoginStatus(boolean hasDevice, int needStep)
            {
                got.add(hasDevice);
                got.add(needStep);
            }
        };
        RemoteLoginCallBackProxy proxy = new RemoteLoginCallBackProxy(receiver);
        proxy.onLoginResult("login", "0", true, null);
        proxy.onLoginStatus(false, 3);
        assertEquals(6, got.size());
        assertEquals("login", got.get(0));
        assertEquals("0", got.get(1));
        assertEquals(true, got.get(2));
        assertNull(got.get(3));
        assertEquals(false, got.get(4));
        // The int argument is boxed to an Integer, so it equals the autoboxed 3 in this Object
        // comparison, just as the boolean values compare as Boolean.
        assertEquals(3, got.get(5));
    }
}
