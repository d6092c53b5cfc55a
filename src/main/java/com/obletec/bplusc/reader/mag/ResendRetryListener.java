/*
 * A resend callback for info, page and layout requests. On yes it reruns the reload that matches
 * requestType; on no it calls finish on the reader whatever the type.
 */
package com.obletec.bplusc.reader.mag;

import com.obletec.bplusc.login.ResendCallback;
import com.obletec.bplusc.presenter.MagazinePresenter;

/**
 * 重发请求监听器实例
 */
final class ResendRetryListener implements ResendCallback {
    /** 网络请求类型 */
    private final int requestType;
    final MagazineReader reader;

    ResendRetryListener(MagazineReader reader, int requestType) {
        this.reader = reader;
        this.requestType = requestType;
    }

    @Override
    public final void resendRequest(boolean needResend) {
        if (needResend) {
            // Request types other than these three match no case, so a yes answer does nothing for
            // them.
            switch (requestType) {
            case MagazinePresenter.INFO:
                reader.reloadContent();
                break;
            case MagazinePresenter.PAGE:
                reader.reloadPage();
                break;
            case MagazinePresenter.LAYOUT:
                reader.reloadLayout();
                break;
            }
        } else {
            reader.finish();
        }
    }
};
