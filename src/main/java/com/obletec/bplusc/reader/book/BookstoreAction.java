/*
 * Once the user is logged in, opens the book's store page in the shared web page activity. Without
 * a network it shows a long toast and opens nothing.
 */
package com.obletec.bplusc.reader.book;

import android.content.Intent;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.reader.paper.BookUrlBuilder;
import com.obletec.bplusc.web.CommonWebPage;
import com.mirotra.client.R;

final class BookstoreAction extends LoginCallback {
    final BookReader reader;

    BookstoreAction(BookReader bookReader) {
        this.reader = bookReader;
    }

    @Override // com.obletec.bplusc.login.LoginCallback
    public final void execute() {
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            Toast.makeText(this.reader.appContext, this.reader.getString(R.string.network_error_hint), 1).show();
            return;
        }
        // The intent's context is the static BookReader.instance, while startActivity is called on
        // this.reader. The URL comes from BookUrlBuilder for the reader's contentId.
        Intent intent = new Intent(BookReader.instance, CommonWebPage.class);
        intent.putExtra("URL", BookUrlBuilder.buildBookUrl(this.reader.contentId));
        intent.putExtra("right_icon", CommonWebPage.TOP_TITLE_ID_BOOKSTORE);
        this.reader.startActivity(intent);
    }
}
