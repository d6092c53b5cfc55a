/*
 * Lists the folders a book can move to, with a new-folder entry on top. Choosing an existing
 * folder moves the book through FolderCreateDialog.move and calls onUpdate; choosing the top entry
 * hands over to FolderCreateDialog. Every dismissal is reported to the listener through onDismiss.
 */
package com.obletec.bplusc.bookshelf.folder;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obletec.bplusc.bookshelf.BookshelfItem;
import com.obletec.bplusc.bookshelf.BookshelfManager;
import com.mirotra.client.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选一个文件夹把书移进去（书所在的文件夹不列出）；第一项是新建文件夹
 */
public final class FolderSelectDialog extends Dialog implements AdapterView.OnItemClickListener,
        DialogInterface.OnDismissListener {
    private final BookshelfItem book;

    private final FolderListener listener;

    /**
     * Target folders after the book's own folder is removed; each index is one less than the
     * matching list position.
     */
    private final List<String> folders;

    public FolderSelectDialog(Context context, BookshelfItem book, FolderListener listener) {
        super(context);
        this.book = book;
        this.listener = listener;
        folders = BookshelfManager.getInstance(context).getFolders();
        // Removes the book's current folder so it is not offered; List.remove drops only the first
        // equal entry.
        folders.remove(book.record.folderName);
        List<String> names = new ArrayList<String>(folders);
        // The new-folder entry at index 0 shifts every folder down one place in names.
        names.add(0, context.getString(R.string.folder_new));
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(list);
        setOnDismissListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        // Example: folders A and B with the book in A leave [B]; the list shows [new, B], and
        // position 1 maps to folders.get(0), which is B.
        if (position == 0) {
            // The new-folder dialog gets only this book, and the listener's onUpdate is not called
            // on this path.
            new FolderCreateDialog(getContext(), Collections.singletonList(book)).show();
        }
        else {
            FolderCreateDialog.move(getContext(), Collections.singletonList(book), folders.get(position - 1));
            if (listener != null) {
                listener.onUpdate();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener may be null; both callbacks check it.
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
