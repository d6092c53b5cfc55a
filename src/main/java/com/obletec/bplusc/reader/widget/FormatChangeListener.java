/*
 * Reports the checked layout option to the bar's listener, using the checked view's tag, a
 * ToolbarButton, as the action.
 */
package com.obletec.bplusc.reader.widget;

import android.view.View;
import android.widget.RadioGroup;

import com.obletec.bplusc.reader.ToolbarButton;

/**
 * 设置面板的版式选项: 选中项的标签交给面板的listener.
 */
final class FormatChangeListener implements RadioGroup.OnCheckedChangeListener {
    final AbsScrollableIndicatorBar bar;

    FormatChangeListener(AbsScrollableIndicatorBar bar) {
        this.bar = bar;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // When the group is cleared, checkedId is -1, no view is found, and nothing is reported.
        View checked = group.findViewById(checkedId);
        if (checked != null && bar.listener != null) {
            bar.listener.onBottomBarAction((ToolbarButton) checked.getTag());
        }
    }
}
