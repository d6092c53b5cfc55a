/*
 * Requests the main page data and, only when the response code is "0", stores each item's url in
 * PersonalItemStore under its numeric personId. Any other code skips the store, and the caller
 * gets the whole root wrapped either way.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

import com.obletec.bplusc.database.PersonalItemStore;
import com.obletec.bplusc.presenter.model.PresenterResponse;
import com.obletec.bplusc.presenter.result.DescriptionResult;

/**
 * 描述：取主界面的数据：个人页各项的网页地址（item元素，带personId和url），成功时存入PersonalItemStore
 */
public class MainPagePresenter extends AbsPresenter {
    public static final int REQUEST_TYPE = 122;

    public MainPagePresenter(Handler handler) {
        super(handler);
    }

    @Override
    protected int getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    protected String getAction() {
        return "getMainPage";
    }

    @Override
    protected Object parseResult(DescriptionResult root) {
        if ("0".equals(root.getAttribute("code"))) {
            for (DescriptionResult item : root.getChildren("item")) {
                // A missing or non-numeric personId makes Integer.parseInt throw
                // NumberFormatException, and the items after it are not stored.
                PersonalItemStore.saveUrl(Integer.parseInt(item.getAttribute("personId")), item.getAttribute("url"));
            }
        }
        return new PresenterResponse(root);
    }
}
