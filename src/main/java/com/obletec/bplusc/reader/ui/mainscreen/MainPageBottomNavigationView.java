/*
 * Builds the four bottom tabs in code and keeps their selection and badge in step. The tab at
 * position i gets TAGS[i] as its view tag, TEXTS[i] as its label, and i as the index its click
 * listener reports, so the two arrays must keep the same length and order. A click highlights the
 * tab by its tag and then passes the index to the TabChangeListener. Highlighting also redraws the
 * badge from hasNewContent.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirotra.client.R;

/**
 * 描述：主界面底部的导航栏：书架、书城、资讯、我的四个页签。点选页签时交给TabChangeListener；
 * 书城页签在有新内容（hasNewContent）时带标记。
 */
public final class MainPageBottomNavigationView extends LinearLayout {
    /** 页签标记，顺序即页的位置 */
    private static final String[] TAGS = { "TAB_TAG_BOOKSHELF", "TAB_TAG_READ", "TAB_TAG_NEWS", "TAB_TAG_PERSONAL" };

    /**
     * Label resources, kept parallel to TAGS.
     */
    private static final int[] TEXTS = { R.string.bottom_navigation_bookshelf_text, R.string.bottom_navigation_read_text,
            R.string.bottom_navigation_information_text, R.string.cm_title_bar_personpage_text };

    /** 书城有新内容，书城页签带标记 */
    public boolean hasNewContent;

    private TabChangeListener listener;

    public MainPageBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.color.background_color_oct);
        for (int i = 0; i < TAGS.length; i++) {
            TextView tab = new TextView(context);
            tab.setTag(TAGS[i]);
            tab.setText(TEXTS[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new TabClickListener(i));
            // Zero width with weight 1 gives the four tabs equal shares of the bar.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setTabChangeListener(TabChangeListener tabChangeListener) {
        listener = tabChangeListener;
    }

    /**
     * 选中页签tag（点选页签时也由此选中）
     */
    public void setSelectedTab(String tag) {
        highlightTab(tag);
    }

    /**
     * 把页签tag显示为选中
     */
    public void highlightTab(String tag) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            // A tag that matches no tab leaves every tab unselected and gray.
            boolean selected = tab.getTag().equals(tag);
            tab.setSelected(selected);
            tab.setTextColor(getResources().getColor(selected ? R.color.title_bar_bg : R.color.gray));
        }
        refresh();
    }

    /**
     * 按hasNewContent显示书城页签的标记
     */
    public void refresh() {
        // The store tab is child 1. The guard stops the lookup from failing after release has
        // removed the children. A change to hasNewContent shows only after this runs.
        if (getChildCount() > 1) {
            ((TextView) getChildAt(1)).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    hasNewContent ? R.drawable.plugin_new_badge : 0, 0);
        }
    }

    public void release() {
        listener = null;
        removeAllViews();
    }

    private final class TabClickListener implements View.OnClickListener {
        private final int index;

        TabClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // The tab is highlighted before the listener is notified, so the listener already sees
            // the new tab as selected.
            setSelectedTab(TAGS[index]);
            if (listener != null) {
                listener.onTabChanged(index);
            }
        }
    }
}
