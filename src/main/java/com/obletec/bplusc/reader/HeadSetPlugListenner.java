/*
 * Registers itself for headset plug broadcasts as soon as it is constructed and forwards the plug
 * state to the callback: 0 unplugged, 1 plugged. After release, the callback is null, so any
 * broadcast still delivered is ignored.
 */
package com.obletec.bplusc.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HeadSetPlugListenner extends BroadcastReceiver {
    private Context context = null;
    private HeadSetCallback callback = null;

    public HeadSetPlugListenner(Context context, HeadSetCallback callback) {
        this.context = context;
        this.callback = callback;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.HEADSET_PLUG");
        this.context.registerReceiver(this, intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("state")) {
            // With default 2, a missing or other state matches neither branch and nothing is
            // forwarded.
            if (intent.getIntExtra("state", 2) == 0) {
                if (callback != null) {
                    callback.onHeadsetStateChanged(0);
                }
            } else if (intent.getIntExtra("state", 2) == 1) {
                if (callback != null) {
                    callback.onHeadsetStateChanged(1);
                }
            }
        }
    }

    public final void release() {
        // Caught because unregistering a receiver that is not registered throws, and a second
        // release hits a null context; both are absorbed here.
        try {
            context.unregisterReceiver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        context = null;
        callback = null;
    }
} // HeadSetPlugListenner
