/*
 * Lets callers reload the visible main-screen page without knowing which one it is.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * 描述：刷新主界面当前显示的页
 */
public interface RefreshCallback {
    void refresh();
}
