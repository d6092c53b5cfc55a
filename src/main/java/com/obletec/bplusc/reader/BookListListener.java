/*
 * Callback that receives a loaded book list. The list is raw-typed, so receivers cast its items.
 */
package com.obletec.bplusc.reader;

import java.util.List;

/**
 * 描述：书单（所收藏或已在书架上的内容编号）取到后的回调
 */
public interface BookListListener {
    void onListLoaded(List list);
}
