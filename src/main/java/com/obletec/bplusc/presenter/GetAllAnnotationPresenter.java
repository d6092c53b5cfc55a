/*
 * A plain request that sends addFavorite; its reply root is the result.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

/**
 * 描述：把内容加入收藏（addFavorite），参数contentID。已收藏时为2019，收藏夹已满为7018。
 */
public class GetAllAnnotationPresenter extends AbsPresenter {
    /**
     * The 'what' value of its result messages.
     */
    public static final int REQUEST_TYPE = 6;

    public GetAllAnnotationPresenter(Handler handler) {
        super(handler);
    }

    @Override
    protected int getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    protected String getAction() {
        return "addFavorite";
    }
}
