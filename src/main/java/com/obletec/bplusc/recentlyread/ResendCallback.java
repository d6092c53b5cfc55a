package com.obletec.bplusc.recentlyread;

import android.os.Bundle;

import com.obletec.bplusc.presenter.BookMarkSyncPresenter;

final class ResendCallback implements com.obletec.bplusc.login.ResendCallback
{
    final RecentlyReadHandler outerHandler;
    private final int messageCode;

    ResendCallback(final RecentlyReadHandler handler,
            final int requestCode)
    {
        outerHandler = handler;
        messageCode = requestCode;
    }

    /**
     * Resends only when the user picked retry for request 121, and only while no server list has
     * arrived. The old presenter is released, and the new one posts to the same messageHandler.
     */
    @Override
    public void resendRequest(boolean resend)
    {
        if (resend && messageCode == BookMarkSyncPresenter.REQUEST_TYPE)
        {
            if (!outerHandler.owner.hasServerData)
            {
                if (outerHandler.owner.requestPresenter != null) {
                    outerHandler.owner.requestPresenter.release();
                    outerHandler.owner.requestPresenter = null;
                }

                final RecentlyReadView owner = outerHandler.owner;
                owner.requestPresenter = new BookMarkSyncPresenter(outerHandler.owner.messageHandler);
                Bundle data = new Bundle();
                owner.requestPresenter.sendRequest(data);
            }
        }
    }

}
