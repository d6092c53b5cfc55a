package com.obletec.bplusc.reader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 描述：LocalBookDistribution显示片刻后，按文件类型打开阅读页面并关闭自己
 */
final class DelayedHandler extends Handler {
    final LocalBookDistribution distribution;

    DelayedHandler(LocalBookDistribution distribution) {
        super(Looper.getMainLooper());
        this.distribution = distribution;
    }

    @Override
    public void handleMessage(Message msg) {
        // A message left from an earlier resume finds the page already closed.
        if (!distribution.isFinishing()) {
            LocalBookDistribution.distributeBook(distribution);
            distribution.finish();
        }
    }
}
