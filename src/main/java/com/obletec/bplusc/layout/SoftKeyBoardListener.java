/*
 * Callback from GlobalLayoutWatcher, called only when keyboard visibility changes.
 */
package com.obletec.bplusc.layout;

/**
 * 软键盘显示或隐藏的通知
 */
interface SoftKeyBoardListener {
    void onSoftKeyBoardVisible(boolean visible);
}
