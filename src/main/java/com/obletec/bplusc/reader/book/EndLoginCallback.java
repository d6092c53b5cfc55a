package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginCallback;

/**
 * The download button of the top bar, once logged in: the book is downloaded.
 */
final class EndLoginCallback extends LoginCallback {
    final BookReader reader;

    EndLoginCallback(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public final void execute() {
        reader.downloadContent();
    }
}
