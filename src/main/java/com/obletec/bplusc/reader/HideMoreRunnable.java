/*
 * Run later, hides a TTS panel's more icon; it does nothing if that icon has not been set.
 */
package com.obletec.bplusc.reader;

import android.view.View;

/**
 * 描述：朗读面板展开“更多”后延时执行，确保展开后“更多”图标隐藏
 */
final class HideMoreRunnable implements Runnable {
    final TTSMoreView view;

    HideMoreRunnable(TTSMoreView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.moreImage != null) {
            view.moreImage.setVisibility(View.GONE);
        }
    }
}
