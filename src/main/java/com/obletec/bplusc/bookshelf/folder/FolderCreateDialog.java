/*
 * Asks for a folder name and moves the given books into that folder. Confirming calls run, which
 * rejects a blank name, saves each book's new folder through BookshelfManager and then sends the
 * local bookmark update broadcast with result true. FolderSelectDialog also uses move for moves
 * into an existing folder.
 */
package com.obletec.bplusc.bookshelf.folder;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Toast;

import com.obletec.bplusc.app.CustomDialogBuilder;
import com.obletec.bplusc.bookshelf.BookshelfItem;
import com.obletec.bplusc.bookshelf.BookshelfManager;
import com.mirotra.client.R;

import java.util.List;

/**
 * 新建文件夹：输入名字，确定后把书（BookshelfItem）移进去，再广播书架数据有变化
 */
public final class FolderCreateDialog implements Runnable {
    private final Context context;

    /**
     * A raw list; each element must be a BookshelfItem, or move throws ClassCastException.
     */
    private final List books;

    private final EditText nameEdit;

    private final CustomDialogBuilder builder;

    public FolderCreateDialog(Context context, List books) {
        this.context = context;
        this.books = books;
        nameEdit = new EditText(context);
        nameEdit.setSingleLine();
        nameEdit.setHint(R.string.folder_name_hint);
        // The builder calls run when the dialog is confirmed.
        builder = new CustomDialogBuilder(context, nameEdit).setOnConfirm(this);
    }

    public void show() {
        builder.show();
    }

    /** 确定：名字为空时只提示 */
    @Override
    public void run() {
        String name = nameEdit.getText().toString().trim();
        // A name of only spaces trims to empty, so nothing moves and the hint is shown as a toast.
        if (name.length() == 0) {
            Toast.makeText(context, R.string.folder_name_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        move(context, books, name);
        // Sent after every book is saved, so receivers reload complete data; result true means
        // ShelfSyncManager does not stop on it.
        Intent intent = new Intent("action_localbookmark_update_datacom.mirotra.client");
        intent.putExtra("result", true);
        context.sendBroadcast(intent);
    }

    /** 把书移进文件夹folder */
    static void move(Context context, List books, String folder) {
        for (Object o : books) {
            BookshelfItem book = (BookshelfItem) o;
            // The record is changed in memory first and then saved, with one update per book.
            book.record.folderName = folder;
            BookshelfManager.getInstance(context).updateItem(book);
        }
    }
}
