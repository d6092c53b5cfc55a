/*
 * Maps request type 83 to the deleteFavorite action. It has no parseResult override, so parsing
 * comes from AbsPresenter.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

/**
 * 描述：把内容移出收藏（deleteFavorite），参数contentID。
 */
public class OrderAnnotationPresenter extends AbsPresenter {
    public static final int REQUEST_TYPE = 83;

    public OrderAnnotationPresenter(Handler handler) {
        super(handler);
    }

    @Override
    protected int getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    protected String getAction() {
        return "deleteFavorite";
    }
}
