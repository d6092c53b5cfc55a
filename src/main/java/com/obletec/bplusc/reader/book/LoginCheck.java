/*
 * Returning true means this call itself made the bookmark change.
 */
package com.obletec.bplusc.reader.book;

/**
 * 下拉书签时先查网络和登录：加上或删去当前页的书签，返回是否已在本次调用中做了
 */
public interface LoginCheck {
    boolean onAddBookmark();

    boolean onDeleteBookmark();
}
