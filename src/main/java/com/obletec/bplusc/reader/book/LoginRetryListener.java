package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.ResendCallback;

/**
 * Adding the bookmark failed (-1, 7071): a retry sends it again for the page shown.
 */
final class LoginRetryListener implements ResendCallback {
    final BookReader reader;

    LoginRetryListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public final void resendRequest(boolean resend) {
        if (resend && reader.chapterInfo2 != null) {
            reader.dispatchPresenterRequest(4, reader.contentId, reader.chapterInfo2.getChapterId(), reader.getCurrentOffset());
        }
    }
}
