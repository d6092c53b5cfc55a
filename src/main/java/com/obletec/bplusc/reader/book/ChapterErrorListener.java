package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.ResendCallback;

/**
 * Asking for the next fascicle failed (7071): a retry asks again.
 */
final class ChapterErrorListener implements ResendCallback {
    final ChapterLoadHandler handler;

    ChapterErrorListener(ChapterLoadHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void resendRequest(boolean resend) {
        if (resend) {
            handler.reader.showNextChapter();
        }
    }
}
