/*
 * Passes a successful welcome-page response from PaperWelcomePresenter on to parsePaperWelcome.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.PaperWelcomePresenter;
import com.obletec.bplusc.presenter.model.PresenterResponse;

/**
 * 描述：欢迎页请求的应答。成功时解析出各页，其图片下载完后由uiHandler存入数据库，供下次启动显示。
 */
final class WelcomeResponseHandler extends Handler {
    final LocalMainActivity activity;

    WelcomeResponseHandler(LocalMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // All four checks must pass: the presenter's request type, arg1 0, a PresenterResponse
        // payload and a non-null uiHandler, which receives the image results; otherwise the
        // message is dropped.
        if (msg.what == PaperWelcomePresenter.REQUEST_TYPE && msg.arg1 == 0 && msg.obj instanceof PresenterResponse
                && activity.uiHandler != null) {
            LocalMainActivity.parsePaperWelcome(activity, (PresenterResponse) msg.obj);
        }
    }
}
