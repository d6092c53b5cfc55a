/*
 * When the error dialog reports a retry with flag true, resends the binding request through the
 * owning controller's presenter, first creating one on the controller's handler if the field is
 * null. A false flag does nothing.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.os.Bundle;

import com.obletec.bplusc.login.ResendCallback;
import com.obletec.bplusc.presenter.BindPresenter;

final class BindRetryCallback implements ResendCallback {
    BindResultHandler container;

    BindRetryCallback(BindResultHandler bindResultHandler) {
        this.container = bindResultHandler;
    }

    @Override
    public void resendRequest(boolean flag) {
        if (flag) {
            if (null == container.owner.presenter) {
                container.owner.presenter = new BindPresenter(
                        container.owner.handler);
            }
            container.owner.presenter.sendRequest((Bundle) null);
        }
    }
}
