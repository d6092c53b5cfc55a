/*
 * Login callback for LoginGate's delete path. After login it marks the action as performed and
 * deletes the bookmark; on cancel it sets the bookmark view's state to false.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginCallback;

final class LoginGateCallbackB extends LoginCallback {
    final LoginGate gate;

    LoginGateCallbackB(LoginGate loginGate) {
        this.gate = loginGate;
    }

    @Override // com.obletec.bplusc.login.LoginCallback
    public final void execute() {
        this.gate.performed = true;
        this.gate.reader.deleteBookmark();
    }

    @Override // com.obletec.bplusc.login.LoginCallback
    public final void onCancel() {
        this.gate.reader.bookmarkView.setBookmarkState(false);
    }
}
