/*
 * Full-screen notice activity that closes when the finger lifts and tracks its visibility in a
 * static flag. onCreate sets the flag and onDestroy clears it.
 */
package com.obletec.bplusc.httpservice.block;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

import com.mirotra.client.R;

/**
 * 新功能提示页：盖在主界面上，点一下关闭。显示期间isShowing()为true，主界面不再叠加别的提示。
 */
public class NewFunctionRemindPageActivity extends Activity {
    /**
     * Static and unsynchronized; it is written by this activity's lifecycle callbacks and read
     * through isShowing.
     */
    private static boolean showing;

    public static boolean isShowing() {
        return showing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showing = true;
        TextView view = new TextView(this);
        view.setText(R.string.screens_remind_close);
        setContentView(view);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            finish();
        }
        // Returns true for every event, so the down event is consumed and the matching up event
        // then reaches this method.
        return true;
    }

    @Override
    protected void onDestroy() {
        showing = false;
        super.onDestroy();
    }
}
