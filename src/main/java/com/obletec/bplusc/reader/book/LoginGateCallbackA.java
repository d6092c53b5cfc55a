/*
 * Login callback for LoginGate's add path. After login it marks the gate's action as performed and
 * adds the bookmark; on cancel it sets the bookmark view's state to false.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginCallback;

final class LoginGateCallbackA extends LoginCallback {
    final LoginGate gate;

    LoginGateCallbackA(LoginGate loginGate) {
        this.gate = loginGate;
    }

    @Override // com.obletec.bplusc.login.LoginCallback
    public final void execute() {
        this.gate.performed = true;
        this.gate.reader.addBookmark();
    }

    @Override // com.obletec.bplusc.login.LoginCallback
    public final void onCancel() {
        this.gate.reader.bookmarkView.setBookmarkState(false);
    }
}
