/*
 * Builds and runs the bookshelf page view for a Bookshelf. It reads that object's books list,
 * folder, shelf adapter and folder listener, and calls its openFolder, closeFolder, openBook and
 * reloadFolder. The grid uses the bookshelf's adapter, so changes to the selected flags show after
 * shelfAdapter.refresh. The manageMode flag decides what a grid tap does: in manage mode it ticks
 * or unticks an item, otherwise it opens a folder or a book. Delete and reset act through
 * BookshelfDeleteHelper on selectedBooks, which expands ticked folders into their books;
 * updateView and updateFolderBar set visibility from the current state.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.mirotra.client.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 书架页的界面（由Bookshelf建立）：书和文件夹的格子、打开的文件夹的标题栏（点它回到第一层）、空书架的提示（点它去书城）、本地导入、
 * 整理模式（点格子勾选，再删除或移出文件夹；勾选文件夹即其中的书）。
 */
public final class LocalPlusActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    final Bookshelf bookshelf;

    final View view;

    private final GridView grid;

    private final View folderBar;

    private final TextView folderName;

    private final View emptyView;

    private final View manageButton;

    private final View manageBar;

    private boolean manageMode;

    LocalPlusActivity(Bookshelf bookshelf) {
        this.bookshelf = bookshelf;
        view = LayoutInflater.from(bookshelf.activity).inflate(R.layout.bookshelf_page, null);
        grid = (GridView) view.findViewById(R.id.bookshelf_grid);
        grid.setAdapter(bookshelf.shelfAdapter);
        grid.setOnItemClickListener(this);
        grid.setOnItemLongClickListener(this);
        folderBar = view.findViewById(R.id.bookshelf_folder_bar);
        folderBar.setOnClickListener(this);
        folderName = (TextView) view.findViewById(R.id.bookshelf_folder_name);
        emptyView = view.findViewById(R.id.bookshelf_empty);
        emptyView.setOnClickListener(new LocalMainClickListener(bookshelf));
        manageButton = view.findViewById(R.id.bookshelf_manage);
        manageButton.setOnClickListener(this);
        manageBar = view.findViewById(R.id.bookshelf_manage_bar);
        view.findViewById(R.id.bookshelf_manage_delete).setOnClickListener(this);
        view.findViewById(R.id.bookshelf_manage_reset).setOnClickListener(this);
        view.findViewById(R.id.bookshelf_import).setOnClickListener(this);
    }

    public boolean isManageMode() {
        return manageMode;
    }

    /** 进入整理模式；主界面藏起底部导航和护眼按钮，换成整理书架的标题 */
    void enterManageMode() {
        manageMode = true;
        bookshelf.activity.hideBottomNavigation();
        bookshelf.activity.hideEyeProtection();
        bookshelf.activity.showManageBookshelfTitle();
        updateView();
        // The adapter is refreshed so that cells redraw for manage mode.
        bookshelf.shelfAdapter.refresh();
    }

    /** 退出整理模式，勾选清掉；主界面的标题和底部导航由调用方恢复 */
    public void exitManageMode() {
        manageMode = false;
        // Only items in the current list lose their ticks, and those are the only items manage
        // mode can tick.
        for (BookshelfItem item : bookshelf.books) {
            item.selected = false;
        }
        updateView();
        bookshelf.shelfAdapter.refresh();
    }

    /** 从数据库重新载入 */
    public void refreshList() {
        bookshelf.reloadFolder();
    }

    /** 有书时是格子，第一层没有书时是提示；整理模式下是整理栏，否则（有书时）是整理按钮 */
    void updateView() {
        boolean empty = bookshelf.books.isEmpty();
        grid.setVisibility(empty ? View.GONE : View.VISIBLE);
        // Inside an empty folder, neither the grid nor the hint shows; only the folder bar
        // remains.
        emptyView.setVisibility(empty && bookshelf.folder == null ? View.VISIBLE : View.GONE);
        manageBar.setVisibility(manageMode ? View.VISIBLE : View.GONE);
        // An empty shelf hides the manage button, since there is nothing to manage.
        manageButton.setVisibility(manageMode || empty ? View.GONE : View.VISIBLE);
    }

    void updateFolderBar() {
        folderBar.setVisibility(bookshelf.folder == null ? View.GONE : View.VISIBLE);
        // folder is null at the top level, which clears the name text while the bar is hidden.
        folderName.setText(bookshelf.folder);
    }

    /** 勾选的书；勾选的文件夹换成其中的书 */
    private List<BookshelfItem> selectedBooks() {
        List<BookshelfItem> selected = new ArrayList<BookshelfItem>();
        for (BookshelfItem item : bookshelf.books) {
            if (item.selected) {
                // A ticked folder is replaced by a fresh database read of its books, so those
                // entries are new BookshelfItem objects. For example, a ticked folder holding 3
                // books plus 1 ticked book gives 4 items.
                selected.addAll(item.type == 5 ? BookshelfManager.getInstance(bookshelf.activity).getShelfItems(
                        item.record.folderName) : Collections.singletonList(item));
            }
        }
        return selected;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bookshelf_folder_bar:
                bookshelf.closeFolder();
                break;
            case R.id.bookshelf_manage:
                enterManageMode();
                break;
            case R.id.bookshelf_import:
                bookshelf.activity.startActivity(new Intent(bookshelf.activity, LocalFileActivity.class));
                break;
            case R.id.bookshelf_manage_delete:
                List<BookshelfItem> books = selectedBooks();
                // With nothing ticked, delete does nothing; otherwise the helper shows a
                // confirmation that lists the books.
                if (!books.isEmpty()) {
                    new BookshelfDeleteHelper(bookshelf.activity, bookshelf.folderListener).showDeleteListDialog(books,
                            bookshelf.activity.getString(R.string.delete_current_downloading));
                }
                break;
            case R.id.bookshelf_manage_reset:
                // Unlike delete, reset is called even when the selection is empty.
                new BookshelfDeleteHelper(bookshelf.activity, bookshelf.folderListener).resetBooks(selectedBooks());
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View cell, int position, long id) {
        // position indexes bookshelf.books directly.
        BookshelfItem item = bookshelf.books.get(position);
        if (manageMode) {
            // Folders can be ticked too; selectedBooks expands them into their books later.
            item.selected = !item.selected;
            bookshelf.shelfAdapter.refresh();
        }
        else if (item.type == 5) {
            bookshelf.openFolder(item.record.folderName);
        }
        else {
            // The cell's screen position and size are passed to openBook as {x, y, width, height}.
            int[] location = new int[2];
            cell.getLocationOnScreen(location);
            bookshelf.openBook(item, new int[] { location[0], location[1], cell.getWidth(), cell.getHeight() });
        }
    }

    /** 长按一本书（整理模式以外）看它的详情 */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View cell, int position, long id) {
        BookshelfItem item = bookshelf.books.get(position);
        // In manage mode, and for folders, returning false leaves the long press unconsumed, so no
        // details dialog appears.
        if (manageMode || item.type == 5) {
            return false;
        }
        new LocalBookDetailDialog(bookshelf.activity, item, bookshelf.folderListener).show();
        return true;
    }
}
