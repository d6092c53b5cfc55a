/*
 * Asks for the fascicle after the chapter held in chapterInfo. On code "0" it rewrites that same
 * object in place to point at the first chapter of the new fascicle. The caller sets chapterInfo
 * before sending and reads it again after the response. The returned result is the root in every
 * case.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.result.DescriptionResult;

/**
 * 描述：分册书读完本地的分册后取下一分册（getNextFascicle），参数contentId、chapterId（所读的章）。结果码0时应答的
 * fascicle元素带下一分册的id和第一章的chapterId，写入chapterInfo（章节ID和分册）；没有下一分册时为2045。
 */
public class NextFasciclePresenter extends AbsPresenter {
    public static final int REQUEST_TYPE = 12;

    /** 所读的章，取到后改为下一分册的第一章 */
    public ChapterInfo2Rsp chapterInfo;

    public NextFasciclePresenter(Handler handler) {
        super(handler);
    }

    @Override
    protected int getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    protected String getAction() {
        return "getNextFascicle";
    }

    @Override
    protected Object parseResult(DescriptionResult root) {
        DescriptionResult fascicle = root.getChild("fascicle");
        if ("0".equals(root.getAttribute("code")) && fascicle != null && chapterInfo != null) {
            chapterInfo.setChapterId(fascicle.getAttribute("chapterId"));
            // The fascicle id goes into bookVersion, the field that records which fascicle a
            // chapter belongs to.
            chapterInfo.setBookVersion(fascicle.getAttribute("id"));
        }
        return root;
    }
}
