/*
 * Passes only the end of each animation it is attached to on to the toolbar; start and repeat
 * events are ignored, so the toolbar hears once per run.
 */
package com.obletec.bplusc.reader.book;

import android.view.animation.Animation;

/**
 * 描述：工具条标题栏和底部栏动画的监听器，每个动画结束时通知工具条
 */
final class ToolsAnimationListener implements Animation.AnimationListener {
    final ReaderToolsBar bar;

    ToolsAnimationListener(ReaderToolsBar bar) {
        this.bar = bar;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        bar.onAnimationFinished();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
