/*
 * The fields have no accessors, so callers set and read them directly; ItemPositionComparator
 * sorts these by position.
 */
package com.neusoft.qixuetong.ui;

final class ItemInfo
{ // 保存pager中一页的信息

    int position;
    Object data;
    boolean isDecor;

    ItemInfo()
    {
        super();
    }
}
