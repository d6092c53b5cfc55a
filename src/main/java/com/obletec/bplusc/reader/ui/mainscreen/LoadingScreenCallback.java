/*
 * Lets the loading screen's owner react when the user cancels it.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * 描述：加载提示被点击取消时的回调
 */
public interface LoadingScreenCallback {
    void onCancel();
}
