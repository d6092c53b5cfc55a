package com.obletec.bplusc.reader;

import android.content.Intent;

/**
 * 描述：章节列表对所在阅读器的回调（关闭列表、打开所选章节、返回），以及刷新和待处理的Intent
 */
public interface ReaderListener {
    /** 关闭章节列表所在的菜单层 */
    void closeChapterList();

    /** 选中一项后收起章节列表 */
    void dismissChapterList();

    /** 打开intent所指的章节、书签或笔记位置 */
    void openChapter(Intent intent);

    /** 章节列表的返回键 */
    void goBack();

    /** 刷新菜单栏 */
    void refreshView();

    /** 记录待处理的Intent */
    void setPendingIntent(Intent intent);
}
