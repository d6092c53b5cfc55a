/*
 * Once the user is logged in, opens the PresentBook screen with the book's name and content id.
 * Without a network it shows a long toast and returns.
 */
package com.obletec.bplusc.reader.book;

import android.content.Intent;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.reader.ui.PresentBook;
import com.mirotra.client.R;

final class PresentBookAction extends LoginCallback {
    final BookReader reader;

    PresentBookAction(BookReader bookReader) {
        this.reader = bookReader;
    }

    @Override // com.obletec.bplusc.login.LoginCallback
    public final void execute() {
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            // The toast uses the activity itself as context, while BookstoreAction and
            // RecommendBookAction use appContext.
            Toast.makeText(this.reader, this.reader.getString(R.string.network_error_hint), 1).show();
            return;
        }
        Intent intent = new Intent(this.reader, PresentBook.class);
        intent.putExtra("book_name", this.reader.bookName);
        intent.putExtra("book_id", this.reader.contentId);
        this.reader.startActivity(intent);
    }
}
