/*
 * After a successful login retry, resets page state and requests the bookmarks again; a failed
 * retry does nothing.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.ResendCallback;

final class LoginRetryListener2 implements ResendCallback {
	final BookReader reader;

	LoginRetryListener2(BookReader reader) {
		this.reader = reader;
	}

	@Override
	public final void resendRequest(boolean flag) {
		if (flag) {
			reader.resetPageState();
			reader.requestBookmarks();
		}
	}
}
