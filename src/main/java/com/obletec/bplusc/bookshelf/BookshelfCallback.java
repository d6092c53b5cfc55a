/*
 * Callback through which a waiting operation hands back its two result objects.
 */
package com.obletec.bplusc.bookshelf;

/**
 * 描述：等待结果的回调；登录的结果以obj2交出（Boolean，登录成功为true）
 */
public interface BookshelfCallback {
    void callback(Object obj1, Object obj2);
}
