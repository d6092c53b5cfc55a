/*
 * Answers a resend prompt for a page request. On yes it loads the pending page if one is held, and
 * does nothing if none is; on no it exits the reader page.
 */
package com.obletec.bplusc.reader.mag;

import com.obletec.bplusc.login.ResendCallback;

/**
 * 重发请求监听器实例
 */
final class ResendPageListener implements ResendCallback {
    final MagazineReader reader;

    ResendPageListener(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public final void resendRequest(boolean needResend) {
        if (needResend) {
            if (reader.pendingPage != null) {
                reader.loadPendingPage();
            }
        } else {
            reader.exitPage();
        }
    }
};
