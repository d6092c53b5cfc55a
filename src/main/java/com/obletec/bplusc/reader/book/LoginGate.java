/*
 * Guards adding and deleting a bookmark behind a network check and login. With a network and a
 * logged-in user, the reader action runs at once. Otherwise login is requested through
 * LoginGateCallbackA or LoginGateCallbackB, which run the action after login. The shared performed
 * flag reports whether the action ran, and the callbacks set it as well.
 */
package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.mirotra.client.R;

final class LoginGate implements LoginCheck {
    /**
     * Reset to false at the start of each call. It becomes true only once addBookmark or
     * deleteBookmark has run through this gate or its callbacks.
     */
    boolean performed;
    final BookReader reader;

    LoginGate(BookReader bookReader) {
        this.reader = bookReader;
        this.performed = false;
    }

    @Override // com.obletec.bplusc.reader.book.LoginCheck
    public final boolean onAddBookmark() {
        this.performed = false;
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            // Offline, the view state is set directly and updateBookmarkState is skipped, so the
            // method returns false.
            this.reader.bookmarkView.setBookmarkState(true);
            Toast.makeText(this.reader.appContext, this.reader.getString(R.string.network_error_hint), 1).show();
        } else {
            if (!LoginModel.isLoggedIn()) {
                // The return below reads performed as it stands when checkLogin returns. It is
                // true only if the callback's execute has already run by then.
                LoginHelper.checkLogin(this.reader, new LoginGateCallbackA(this));
            } else if (!NetworkManager.getInstance().isNetworkAvailable()) {
                Toast.makeText(this.reader.appContext, this.reader.getString(R.string.network_error_hint), 1).show();
                this.reader.updateBookmarkState();
                return this.performed;
            } else {
                this.performed = true;
                this.reader.addBookmark();
            }
            this.reader.updateBookmarkState();
        }
        return this.performed;
    }

    @Override // com.obletec.bplusc.reader.book.LoginCheck
    public final boolean onDeleteBookmark() {
        this.performed = false;
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            // Same as the add path, except that the view is set to false.
            this.reader.bookmarkView.setBookmarkState(false);
            Toast.makeText(this.reader.appContext, this.reader.getString(R.string.network_error_hint), 1).show();
        } else {
            if (!LoginModel.isLoggedIn()) {
                LoginHelper.checkLogin(this.reader, new LoginGateCallbackB(this));
            } else if (!NetworkManager.getInstance().isNetworkAvailable()) {
                Toast.makeText(this.reader.appContext, this.reader.getString(R.string.network_error_hint), 1).show();
                this.reader.updateBookmarkState();
                return this.performed;
            } else {
                this.performed = true;
                this.reader.deleteBookmark();
            }
            this.reader.updateBookmarkState();
        }
        return this.performed;
    }
}
