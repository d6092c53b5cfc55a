/*
 * A plain request with no parsing override, so the result is always the reply root.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

/**
 * 描述：按已订购的价格取一章的全部页（getChapterCluster），参数contentId、chapterId、catalogId。结果为应答本身，
 * 结果码0时其中的chapter元素由ChapterInfoReloadPresenter解析；未订购时为2053。
 */
public class ChapterClusterPresenter extends AbsPresenter {
    /**
     * The 'what' value of its result messages.
     */
    public static final int REQUEST_TYPE = 13;

    public ChapterClusterPresenter(Handler handler) {
        super(handler);
    }

    @Override
    protected int getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    protected String getAction() {
        return "getChapterCluster";
    }
}
