/*
 * A resend callback keyed by the request type it was built with. On yes it repeats the matching
 * request: content info, bookmark through the login check, page, chapter, or buyInfo through the
 * login check. On no it exits only after a failed info request, and for all other types it does
 * nothing.
 */
package com.obletec.bplusc.reader.mag;

import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.ResendCallback;
import com.obletec.bplusc.presenter.AddBookmarkPresenter;
import com.obletec.bplusc.presenter.MagazinePresenter;

/**
 * 重发请求监听器实例
 */
final class ResendRequestListener implements ResendCallback {
	final MagazineReader reader;
    /** 网络请求类型 */
    private final int requestType;

    ResendRequestListener(MagazineReader reader, int requestType) {
        this.reader = reader;
        this.requestType = requestType;
    }

    @Override
    public final void resendRequest(boolean needResend) {
        if (needResend) {
            if (requestType == MagazinePresenter.INFO) {
                reader.reloadContent();
            } else if (requestType == AddBookmarkPresenter.REQUEST_TYPE) {
                LoginHelper.checkLogin(reader.context, reader.addBookmarkTask);
            } else if (requestType == MagazinePresenter.PAGE) {
                reader.reloadPage();
            } else if (requestType == MagazinePresenter.CHAPTER) {
                // A chapter retry does nothing unless chapterInfo is set. It then moves to
                // nextChapterInfo. For charge type "3" it refreshes the page alone; for any other
                // or null charge type it calls refreshChapter before refreshing the page.
                if (reader.chapterInfo != null) {
                	// The null check comes first so that equalsIgnoreCase is never called on a
                	// missing charge type.
                	if (reader.chargeType != null && reader.chargeType.equalsIgnoreCase("3")) {
                		reader.chapterInfo = reader.nextChapterInfo;
                		reader.refreshPage();
                	} else {
                		reader.chapterInfo = reader.nextChapterInfo;
                		MagazineReader.refreshChapter(reader);
                		reader.refreshPage();
                	}
                }
            } else if (requestType == 15) {
                LoginHelper.checkLogin(reader.context, reader.buyInfo);
            }
        } else {
            if (requestType == MagazinePresenter.INFO) {
                reader.exitPage();
            }
        }
    }
};
