/*
 * Once the user is logged in, opens the RecommendBook screen with the book name, content id and
 * current chapter id. Without a network it shows a long toast and returns.
 */
package com.obletec.bplusc.reader.book;

import android.content.Intent;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.reader.RecommendBook;
import com.mirotra.client.R;

final class RecommendBookAction extends LoginCallback {
    final BookReader reader;

    RecommendBookAction(BookReader bookReader) {
        this.reader = bookReader;
    }

    @Override // com.obletec.bplusc.login.LoginCallback
    public final void execute() {
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            Toast.makeText(this.reader.appContext, this.reader.getString(R.string.network_error_hint), 1).show();
            return;
        }
        Intent intent = new Intent(this.reader, RecommendBook.class);
        intent.putExtra("BOOKNAME_TAG", this.reader.bookName);
        intent.putExtra("CONTENT_ID_TAG", this.reader.contentId);
        // chapterInfo2 must be non-null here, since getChapterId on null throws. MebObserver
        // clears chapterInfo2 when it switches to online reading.
        intent.putExtra("CHAPTER_ID_TAG", this.reader.chapterInfo2.getChapterId());
        this.reader.startActivity(intent);
    }
}
