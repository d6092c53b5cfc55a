/*
 * Gives the bottom bar's buttons pressed feedback. On a down or move event it paints the pressed
 * background on the layout matching the touched button or layout, choosing the night-mode image
 * when night mode is on. On any other event it clears the background of every layout. All views
 * and the context come from the shared BottomBar, and the listener never consumes the touch.
 */
package com.obletec.bplusc.reader;

import android.view.MotionEvent;
import android.view.View;

import com.obletec.bplusc.config.AppConfig;
import com.mirotra.client.R;

/**
 * 描述：设置背景的监听器
 */
final class BottomBarTouchListener implements View.OnTouchListener
{
    /**
     * 底部条
     */
    final BottomBar bar;
    
    /**
     * 构造
     * @param bar 底部条
     */
    BottomBarTouchListener(BottomBar bar)
    {
        this.bar = bar;
    }
    
    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        // Down and move both count as pressed, so the highlight stays while a finger slides over
        // the view. Up, cancel and all other actions go to the clearing branch.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)
        {
            int icon = R.drawable.tools_bar_icon_bg_pressed;
            // Night mode is checked on every event, so a mode change shows on the next touch
            // without rebuilding the bar.
            if (AppConfig.isNightMode())
            {
                icon = R.drawable.tools_bar_icon_bg_pressed_night;
            } 
            else
            {
                icon = R.drawable.tools_bar_icon_bg_pressed;
            }
            
            // 按下时设置被点击按钮的背景
            if (v.equals(bar.progressButton) || v.equals(bar.progressLayout))
            {
                // The touched view can be either the button or its surrounding layout. In both
                // cases the background goes on the layout, not the button.
                bar.progressLayout.setBackgroundDrawable(bar.context.getResources().getDrawable(icon));
            }
            else if (v.equals(bar.fontSizeButton) || v.equals(bar.fontSizeLayout))
            {
                bar.fontSizeLayout.setBackgroundDrawable(bar.context.getResources().getDrawable(icon));
            }
            else if (v.equals(bar.playButton) || v.equals(bar.playLayout))
            {
                bar.playLayout.setBackgroundDrawable(bar.context.getResources().getDrawable(icon));
            }
            else if (v.equals(bar.orientationButton) || v.equals(bar.orientationLayout))
            {
                bar.orientationLayout.setBackgroundDrawable(bar.context.getResources().getDrawable(icon));
            }
            else if (v.equals(bar.dayButton) || v.equals(bar.dayLayout))
            {
                bar.dayLayout.setBackgroundDrawable(bar.context.getResources().getDrawable(icon));
            }
            else if (v.equals(bar.commentButton) || v.equals(bar.commentLayout))
            {
                bar.commentLayout.setBackgroundDrawable(bar.context.getResources().getDrawable(icon));
            }
            else if (v.equals(bar.shareButton) || v.equals(bar.shareLayout))
            {
                bar.shareLayout.setBackgroundDrawable(bar.context.getResources().getDrawable(icon));
            }
            else if (v.equals(bar.lightButton) || v.equals(bar.lightLayout))
            {
                bar.lightLayout.setBackgroundDrawable(bar.context.getResources().getDrawable(icon));
            }
        }
        else
        {
            // 其他事件时清除所有按钮的背景
            if (bar.progressLayout != null)
            {
                // Every layout is reset, not only the touched one, so a highlight left on another
                // layout after a move is also removed. The null checks skip any layout field that
                // is still null.
                bar.progressLayout.setBackgroundDrawable(null);
            }
            if (bar.fontSizeLayout != null)
            {
                bar.fontSizeLayout.setBackgroundDrawable(null);
            }
            if (bar.playLayout != null)
            {
                bar.playLayout.setBackgroundDrawable(null);
            }
            if (bar.orientationLayout != null)
            {
                bar.orientationLayout.setBackgroundDrawable(null);
            }
            if (bar.dayLayout != null)
            {
                bar.dayLayout.setBackgroundDrawable(null);
            }
            if (bar.commentLayout != null)
            {
                bar.commentLayout.setBackgroundDrawable(null);
            }
            if (bar.shareLayout != null)
            {
                bar.shareLayout.setBackgroundDrawable(null);
            }
            if (bar.lightLayout != null)
            {
                bar.lightLayout.setBackgroundDrawable(null);
            }
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling, including
        // its click listener, still runs.
        return false;
    }

}
