/*
 * Base activity that keeps a static stack of live CMActivity instances, with the most recently
 * resumed last, and routes phone call-state changes to whichever one is on top. Each instance
 * pushes itself in onCreate, moves to the top in onResume, and leaves in onDestroy or clear(). The
 * first onPostCreate registers one shared PhoneStateListener for the process. It also offers title
 * bar helpers that ignore missing views, statistics wrappers, and title bar click handlers that do
 * nothing except back, which finishes.
 */
package com.obletec.bplusc.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StatisticsUtil;
import com.mirotra.client.R;
import com.obletec.bplusc.view.CMTitleBar;
import com.obletec.bplusc.view.TitleBarListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：各界面的基类。维护打开的界面栈，把来电和挂断转给当前界面，提供标题栏按钮的默认处理。
 */
public class CMActivity extends FragmentActivity implements TitleBarListener {
    private static final String TAG = "CMActivity";

    /**
     * Stack of activities, oldest first; every access synchronizes on the list itself.
     */
    protected static final List<CMActivity> activityList = new ArrayList<CMActivity>();

    /**
     * Assigned before registration and never cleared, so registration is tried only once per
     * process, even if it fails.
     */
    private static PhoneStateListener phoneListener;

    /**
     * 栈顶（最近打开且未关闭）的界面，没有时为null
     */
    public static CMActivity getCurrentActivity() {
        synchronized (activityList) {
            return activityList.isEmpty() ? null : activityList.get(activityList.size() - 1);
        }
    }

    /**
     * 关闭所有界面
     */
    public static void popAllActivity() {
        List<CMActivity> activities;
        synchronized (activityList) {
            // Copies and empties the stack under the lock, then finishes from the top down outside
            // it; later onDestroy removals find nothing to remove.
            activities = new ArrayList<CMActivity>(activityList);
            activityList.clear();
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (activityList) {
            activityList.add(this);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // 界面建好后再听电话状态：首次登记会立即报告当前状态
        listenPhoneState(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 回到前台的界面成为栈顶
        synchronized (activityList) {
            // Only an activity still on the stack moves to the top; one already removed by
            // popAllActivity or clear() is not added back.
            if (activityList.remove(this)) {
                activityList.add(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // 子类自己调用clear()，这里只出栈
        synchronized (activityList) {
            // Removing an activity that is not there has no effect, so calling clear() and then
            // onDestroy leaves the stack consistent.
            activityList.remove(this);
        }
        super.onDestroy();
    }

    /**
     * 界面销毁时释放资源；子类先释放自己的，再调用super.clear()
     */
    public void clear() {
        synchronized (activityList) {
            activityList.remove(this);
        }
    }

    /**
     * 记一次统计事件
     */
    public void startTrackOnEvent(String eventId, String label) {
        StatisticsUtil.onEvent(this, eventId, label);
    }

    /**
     * 记一个计时事件的开始
     */
    public void onKVEventStart(String eventId, String label) {
        StatisticsUtil.onEventStart(this, eventId, label, null);
    }

    /**
     * 记一个计时事件的结束
     */
    public void onKVEventEnd(String eventId, String label) {
        StatisticsUtil.onEventEnd(this, eventId, label);
    }

    /**
     * 标题栏上的文字
     */
    public void setTitleBarText(String text) {
        // Does nothing on a screen without this text view.
        TextView title = (TextView) findViewById(R.id.title_bar_text);
        if (title != null) {
            title.setText(text);
        }
    }

    public void setTitleBarText(int resId) {
        setTitleBarText(getString(resId));
    }

    /**
     * 整个标题栏的显示与隐藏
     */
    public void setTitleBarVisibility(int visibility) {
        // Walks up from the title text through its parents to the enclosing CMTitleBar, so the
        // whole bar changes and not just the text; if there is no such ancestor, nothing changes.
        View view = findViewById(R.id.title_bar_text);
        while (view != null && !(view instanceof CMTitleBar)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public void setTitleBarBackVisibility(int visibility) {
        setTitleBarItemVisibility(R.id.title_bar_back, visibility);
    }

    public void setTitleBarBookStoreVisibility(int visibility) {
        setTitleBarItemVisibility(R.id.title_bar_bookstore, visibility);
    }

    public void setTitleBarCancleVisibility(int visibility) {
        setTitleBarItemVisibility(R.id.title_bar_cancel, visibility);
    }

    public void setTitleBarListeningVisibility(int visibility) {
        setTitleBarItemVisibility(R.id.title_bar_listening, visibility);
    }

    public void setTitleBarMenuVisibility(int visibility) {
        setTitleBarItemVisibility(R.id.title_bar_menu, visibility);
    }

    public void setTitleBarSearchVisibility(int visibility) {
        setTitleBarItemVisibility(R.id.title_bar_search, visibility);
    }

    public void setTitleBarSettingVisibility(int visibility) {
        setTitleBarItemVisibility(R.id.title_bar_setting, visibility);
    }

    private void setTitleBarItemVisibility(int id, int visibility) {
        // A missing id is ignored, so screens can call these setters whatever their layout.
        View item = findViewById(id);
        if (item != null) {
            item.setVisibility(visibility);
        }
    }

    /** 来电响铃 */
    public void onPhoneRing() {
    }

    /** 通话结束 */
    public void onPhoneIdle() {
    }

    /** 来电接起，响铃停止 */
    public void onPhoneRingStop() {
    }

    /** 来电结束（响铃或通话之后回到空闲） */
    public void onPhoneRingEnd() {
    }

    private static void listenPhoneState(Context context) {
        if (phoneListener != null) {
            return;
        }
        phoneListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Each state change goes to the activity that is on top at that moment, not to the
                // one that registered the listener.
                CMActivity current = getCurrentActivity();
                if (current == null) {
                    return;
                }
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    current.onPhoneRing();
                }
                else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    current.onPhoneRingStop();
                }
                else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    // Idle calls onPhoneIdle and then onPhoneRingEnd, in that order, on the same
                    // activity.
                    current.onPhoneIdle();
                    current.onPhoneRingEnd();
                }
            }
        };
        try {
            // Uses the application context passed in from onPostCreate, so the listener does not
            // hold the first activity.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        catch (SecurityException e) {
            // Without call-state permission the error is only logged, and no call callbacks arrive
            // afterwards because phoneListener stays set.
            Logger.error(TAG, "phone state not readable", e);
        }
    }

    @Override
    public void onBackClickListener() {
        // Back in the title bar finishes this screen; the other title bar handlers do nothing
        // unless a subclass overrides them.
        finish();
    }

    @Override
    public void onBookStoreClickListener() {
    }

    @Override
    public void onCancleClickListener() {
    }

    @Override
    public void onCatalogClickListener() {
    }

    @Override
    public void onListeningClickListener() {
    }

    @Override
    public void onMenuClickListener() {
    }

    @Override
    public void onSearchClickListener() {
    }

    @Override
    public void onSettingClickListener() {
    }

    @Override
    public void onWeatherClickListener() {
    }

    @Override
    public void onWlanRegistClickListener() {
    }
}
