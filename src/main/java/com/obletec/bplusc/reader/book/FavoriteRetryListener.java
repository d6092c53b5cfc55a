package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.ResendCallback;

/**
 * Adding the book to the favourites failed (-1, 7071): a retry sends the request again.
 */
final class FavoriteRetryListener implements ResendCallback {
    final BookReader reader;

    FavoriteRetryListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public final void resendRequest(boolean resend) {
        if (resend) {
            reader.dispatchPresenterRequest(6);
        }
    }
}
