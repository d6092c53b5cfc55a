/*
 * Builds one ReaderUserInfo per userInfo element from its registerStatus and question attributes,
 * in reply order.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.model.ReaderUserInfo;
import com.obletec.bplusc.presenter.result.DescriptionResult;

import java.util.ArrayList;

/**
 * 描述：号码查询应答的解析：每个userInfo元素为一个号码的注册状态和密保问题
 */
public final class UserInfoParser {
    public ArrayList<ReaderUserInfo> parseUserInfos(DescriptionResult root) {
        ArrayList<ReaderUserInfo> list = new ArrayList<ReaderUserInfo>();
        // root is not null-checked here, so a null reply throws NullPointerException. A reply
        // without userInfo elements gives an empty list.
        for (DescriptionResult item : root.getChildren("userInfo")) {
            list.add(new ReaderUserInfo(item.getAttribute("registerStatus"), item.getAttribute("question")));
        }
        return list;
    }
}
