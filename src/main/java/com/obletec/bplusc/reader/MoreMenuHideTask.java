/*
 * When run, collapses the paper TTS panel's more menu, but only if the panel still has a context
 * and is not shown.
 */
package com.obletec.bplusc.reader;

/**
 * 打开更多菜单后稍后执行: 面板这时已不在屏幕上(打开的同时被关掉)时把更多菜单收起, 下次显示面板时不带着它.
 */
final class MoreMenuHideTask implements Runnable {
    final PaperTTSMoreView view;

    MoreMenuHideTask(PaperTTSMoreView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        if (view.context != null && !view.isShown()) {
            view.hideMoreMenu();
        }
    }
}
