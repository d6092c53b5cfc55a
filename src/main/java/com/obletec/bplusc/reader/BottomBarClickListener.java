/*
 * Handles a click on a bottom-bar view. It reads the view's tag as a ToolbarButton, toggles that
 * button's selection on the bar, then notifies the bar's callback if one is set.
 */
package com.obletec.bplusc.reader;

import android.view.View;

/**
 * 描述：点击监听器
 */
final class BottomBarClickListener implements View.OnClickListener
{
    /**
     * 底部工具栏
     */
    final BottomBar bar;
    
    /**
     * 构造 
     * @param bar 底部工具栏
     */
    BottomBarClickListener(BottomBar bar)
    {
        this.bar = bar;
    }
    
    @Override
    public final void onClick(View v)
    {
        bar.toggleSelection((ToolbarButton)v.getTag());     
        if (bar.callback != null)
        {
            bar.callback.onButtonClick((ToolbarButton)v.getTag());
        }
    }
    
}
