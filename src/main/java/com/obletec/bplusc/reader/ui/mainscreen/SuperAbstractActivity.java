/*
 * Shared base for screens that have a title bar and tabbed content. initTitleView must run before
 * any title-bar setter, because each setter dereferences the views it stores. Subclasses supply
 * the content container and fill tabViews through bindTabContent. The popup-menu anchor is created
 * lazily. The other helpers close every other open activity, check whether the app's process is in
 * the foreground, and log statistics events.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.util.StatisticsUtil;
import com.mirotra.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 描述：主界面和最近阅读等界面的基类：标题栏（文字、各按钮和整条的显示）、各页签的内容、弹出菜单的所在，
 * 以及关闭其他界面、判断前台和统计埋点。
 */
public abstract class SuperAbstractActivity extends CMActivity {
    /** 页签（其BOTTOM_NAVIGATION_VIEW项为页签标记）到该页签的内容 */
    protected final HashMap tabViews = new HashMap();

    private View titleBar;

    private TextView titleText;

    private View popupMenuView;

    /** 把页签的内容放入tabViews */
    protected abstract void bindTabContent(HashMap tab);

    /** 放各页内容的容器 */
    protected abstract ViewGroup getContentContainer();

    /**
     * 取root中的标题栏（CMTitleBar）
     */
    protected final void initTitleView(View root) {
        titleText = (TextView) root.findViewById(R.id.title_bar_text);
        // The title bar is taken to be the text view's direct parent, so the layout must keep the
        // text as a direct child of the bar. The button lookups below search within that parent.
        titleBar = (View) titleText.getParent();
    }

    public final void setTitleBarText(int resId) {
        titleText.setText(resId);
    }

    public final void setTitleBarVisibility(int visibility) {
        titleBar.setVisibility(visibility);
    }

    public final void setTitleBarBackVisibility(int visibility) {
        titleBar.findViewById(R.id.title_bar_back).setVisibility(visibility);
    }

    public final void setTitleBarSearchVisibility(int visibility) {
        titleBar.findViewById(R.id.title_bar_search).setVisibility(visibility);
    }

    public final void setTitleBarMenuVisibility(int visibility) {
        titleBar.findViewById(R.id.title_bar_menu).setVisibility(visibility);
    }

    public final void setTitleBarSettingVisibility(int visibility) {
        titleBar.findViewById(R.id.title_bar_setting).setVisibility(visibility);
    }

    public final void setTitleBarListeningVisibility(int visibility) {
        titleBar.findViewById(R.id.title_bar_listening).setVisibility(visibility);
    }

    /**
     * 弹出菜单所在的视图，菜单打开时显示
     */
    public final View getPopupMenuView() {
        if (popupMenuView == null) {
            // The anchor is created once and then reused; it starts hidden.
            popupMenuView = new View(this);
            popupMenuView.setVisibility(View.GONE);
        }
        return popupMenuView;
    }

    /**
     * 关闭除本界面以外的所有界面
     */
    public final void popAllActivityExceptOne() {
        List<CMActivity> others;
        synchronized (activityList) {
            // Copies the list under its lock, then finishes activities from the copy, so the
            // shared list is not iterated while activities finish.
            others = new ArrayList<CMActivity>(activityList);
        }
        for (CMActivity activity : others) {
            if (activity != this) {
                activity.finish();
            }
        }
    }

    /**
     * 本应用是否在前台
     */
    public final boolean isAppOnForeground() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null; that case, like finding no matching process,
        // yields false.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only a process whose name equals the package name counts, and only at foreground
                // importance. Visible or service importance returns false.
                if (process.processName.equals(getPackageName())
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void startTrackOnEvent(String eventId, String label) {
        StatisticsUtil.onEvent(this, eventId, label);
    }
}
