/*
 * Host hook that is invoked when the user picks exit from the screen menu.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * 描述：界面菜单的退出项
 */
public interface ScreenCallback {
    void onExit();
}
