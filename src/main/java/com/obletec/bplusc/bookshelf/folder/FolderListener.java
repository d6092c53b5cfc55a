package com.obletec.bplusc.bookshelf.folder;

/**
 * 书架的文件夹和书有变化时的回调
 */
public interface FolderListener {
    /** 书架的书有了变化（删除、移出文件夹），重新载入 */
    void refresh();

    /** 书移进了文件夹 */
    void onUpdate();

    /** 文件夹对话框关闭了 */
    void onDismiss();
}
