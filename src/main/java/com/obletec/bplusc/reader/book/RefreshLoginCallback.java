package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.obletec.bplusc.login.LoginCallback;
import com.mirotra.client.R;

/**
 * The add-to-bookshelf button, once logged in: the book goes on the shelf at the page shown.
 */
final class RefreshLoginCallback extends LoginCallback {
    final BookReader reader;

    RefreshLoginCallback(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public final void execute() {
        reader.addToBookShelf(true);
        Toast.makeText(reader, R.string.add_book_shelf_success, Toast.LENGTH_SHORT).show();
    }
}
