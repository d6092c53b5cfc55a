/*
 * Trampoline activity that forwards each incoming intent, from onCreate or onNewIntent, to
 * LocalMainActivity and then finishes at once. The static running flag is true from onCreate until
 * onDestroy, so other code can tell that a handoff is in progress.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obletec.bplusc.bookshelf.LocalMainActivity;

/**
 * 描述：短信唤醒和下载通知的入口。把收到的intent（SMS_wakeupintent）连同其附加项交给主界面
 * LocalMainActivity：SMS为真，来自下载通知（is_from_notification）时IS_FROM_DOWNLOAD为真；随即关闭。
 */
public class SMS_wakeup extends Activity {
    private static boolean running;

    /**
     * 正在把唤醒交给主界面
     */
    public static boolean isRunning() {
        return running;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        running = true;
        wakeup(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        wakeup(intent);
    }

    private void wakeup(Intent wakeupIntent) {
        Intent intent = new Intent(this, LocalMainActivity.class);
        if (wakeupIntent.getExtras() != null) {
            intent.putExtras(wakeupIntent.getExtras());
        }
        // These keys are written after the copied extras, so they override any extras of the same
        // name from the incoming intent.
        intent.putExtra("SMS", true);
        intent.putExtra("IS_FROM_DOWNLOAD", wakeupIntent.getBooleanExtra("is_from_notification", false));
        intent.putExtra("SMS_wakeupintent", wakeupIntent);
        // Brings an existing LocalMainActivity instance to the front instead of stacking a new
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        running = false;
        super.onDestroy();
    }
}
