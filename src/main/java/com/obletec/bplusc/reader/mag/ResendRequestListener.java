package com.obletec.bplusc.reader.mag;

import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.ResendCallback;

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
        // Types 2, 4, 8, 11 and 15 are retried; any other type does nothing.
        if (needResend) {
            if (requestType == 2) {
                reader.reloadContent();
            } else if (requestType == 4) {
                LoginHelper.checkLogin(reader.context, reader.addBookmarkTask);
            } else if (requestType == 8) {
                reader.reloadPage();
            } else if (requestType == 11) {
                // Type 11 moves chapterInfo to nextChapterInfo; chargeType "3" skips
                // refreshChapter. Nothing happens while chapterInfo is null.
                if (reader.chapterInfo != null) {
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
            // Declining leaves the page only for type 2; other types stay.
            if (requestType == 2) {
                reader.exitPage();
            }
        }
    }
};
