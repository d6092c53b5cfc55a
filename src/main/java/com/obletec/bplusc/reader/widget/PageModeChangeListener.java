/*
 * Reports the checked page-turn option to the bar's listener; the tag of the checked radio button
 * must be a ToolbarButton.
 */
package com.obletec.bplusc.reader.widget;

import android.view.View;
import android.widget.RadioGroup;

import com.obletec.bplusc.reader.ToolbarButton;

/**
 * 设置面板的翻页方式选项: 选中项的标签交给面板的listener.
 */
final class PageModeChangeListener implements RadioGroup.OnCheckedChangeListener {
    final AbsScrollableIndicatorBar bar;

    PageModeChangeListener(AbsScrollableIndicatorBar bar) {
        this.bar = bar;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        View checked = group.findViewById(checkedId);
        // The lookup returns null for an id that is not in the group, including -1 after
        // clearCheck, and the change is then ignored.
        if (checked != null && bar.listener != null) {
            bar.listener.onBottomBarAction((ToolbarButton) checked.getTag());
        }
    }
}
