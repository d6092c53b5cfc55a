/*
 * A login callback whose execute only reloads the reader's current page.
 */
package com.obletec.bplusc.reader.mag;

import com.obletec.bplusc.login.LoginCallback;

final class RefreshTask extends LoginCallback {
    final MagazineReader reader;

    RefreshTask(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public final void execute() {
        reader.reloadPage();
    }
};
