/*
 * Once the user is logged in, shows the rating fragment for the book's content id on top of the
 * reader. Without a network it shows a long toast and returns.
 */
package com.obletec.bplusc.reader.book;

import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.reader.ReaderBottomBarScoring;
import com.mirotra.client.R;

final class ScoringAction extends LoginCallback {
    final BookReader reader;

    ScoringAction(BookReader bookReader) {
        this.reader = bookReader;
    }

    @Override // com.obletec.bplusc.login.LoginCallback
    public final void execute() {
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            Toast.makeText(this.reader, this.reader.getString(R.string.network_error_hint), 1).show();
            return;
        }
        ReaderBottomBarScoring scoring = ReaderBottomBarScoring.newInstance(this.reader.contentId);
        FragmentTransaction transaction = this.reader.getSupportFragmentManager().beginTransaction();
        // The fragment is added without a container view under the tag "scoring", and commit only
        // schedules the transaction.
        transaction.add(scoring, "scoring");
        transaction.commit();
    }
}
