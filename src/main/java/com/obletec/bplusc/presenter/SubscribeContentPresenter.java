/*
 * Subscribes to content and fetches chapters through subscribeContent. It tags the request with
 * its source and turns the success codes into a parsed chapter.
 */
package com.obletec.bplusc.presenter;

import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.presenter.parser.ChapterInfoReloadPresenter;
import com.obletec.bplusc.presenter.result.DescriptionResult;

/**
 * 描述：订购内容并取章节（subscribeContent），参数productId、contentId、chapterId（为空时取分册fascicleId的第一章）、
 * fascicleId、catalogId、pageOrder、fetchRemaining，另送source。结果码0、2022、2017时结果为ChapterInfo2Rsp，
 * 其他（未订购2053，余额不足2049，未登录7071……）为应答本身。
 */
public class SubscribeContentPresenter extends AbsPresenter {
    public static final int REQUEST_TYPE = 9;

    /**
     * Set this before sendRequest; when it is null, no source field is sent.
     */
    public SubscribeSource source;

    public SubscribeContentPresenter(Handler handler) {
        super(handler);
    }

    @Override
    protected int getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    protected String getAction() {
        return "subscribeContent";
    }

    @Override
    public void sendRequest(Bundle params) {
        if (source != null) {
            // Writes the enum name into the caller's own Bundle, so BOOK_READER is sent as the
            // text "BOOK_READER" and the Bundle keeps that entry afterwards.
            params.putString("source", source.name());
        }
        super.sendRequest(params);
    }

    @Override
    protected Object parseResult(DescriptionResult root) {
        String code = root.getAttribute("code");
        // Codes "0", "2022" and "2017" are parsed into a ChapterInfo2Rsp. Any other code, or no
        // code at all, returns the root.
        return "0".equals(code) || "2022".equals(code) || "2017".equals(code) ? new ChapterInfoReloadPresenter(root).parse() : root;
    }
}
