/*
 * Binds each shelf item to a grid cell: name, cover, download status text and, in manage mode, a
 * checkbox showing whether it is selected. Items are read from bookshelf.books on every call, so
 * the count and rows follow that list, and refresh has to be called after it changes. Cells are
 * recycled, so each bind sets every field of the cell again.
 */
package com.obletec.bplusc.bookshelf;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.mirotra.client.R;

/**
 * 书架格子：封面（没有时按格式的默认封面，文件夹为文件夹图标）、书名、下载中的状态，整理模式下的勾选框
 */
final class ShelfAdapter extends BaseAdapter {
    private final Bookshelf bookshelf;

    ShelfAdapter(Bookshelf bookshelf) {
        this.bookshelf = bookshelf;
    }

    @Override
    public int getCount() {
        return bookshelf.books.size();
    }

    @Override
    public Object getItem(int position) {
        return bookshelf.books.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled cell when the list passes one, and inflates a new cell only
        // otherwise.
        View cell = convertView != null ? convertView
                : LayoutInflater.from(bookshelf.activity).inflate(R.layout.bookshelf_item, parent, false);
        BookshelfItem item = bookshelf.books.get(position);
        BookRecord book = item.record;
        ImageView cover = (ImageView) cell.findViewById(R.id.bookshelf_item_cover);
        TextView status = (TextView) cell.findViewById(R.id.bookshelf_item_status);
        ((TextView) cell.findViewById(R.id.bookshelf_item_name)).setText(book.contentName);
        // Cleared first because a recycled cell may still show the previous item's status.
        status.setText("");
        // Type 5 items get the folder icon and skip the cover and status logic.
        if (item.type == 5) {
            cover.setImageResource(R.drawable.bookshelf_folder_icon);
        }
        else {
            // A stored cover path takes priority; with none, the default drawable for the content
            // type is used.
            String path = ImageConstants.getCoverPath(book);
            if (path != null) {
                cover.setImageURI(Uri.parse(path));
            }
            else {
                cover.setImageDrawable(ImageConstants.getCoverDrawable(book.contentType, null));
            }
            // Status text is set only for type 3 items: starting or waiting shows downloading,
            // paused or failed shows stopped, and any other status leaves the text empty. Statuses
            // are compared as enum ordinals, so these checks depend on the order of the
            // DownloadStatus constants.
            if (item.type == 3 && (book.status == DownloadStatus.DOWNLOAD_STARTING.ordinal()
                    || book.status == DownloadStatus.DOWNLOAD_WAIT.ordinal())) {
                status.setText(R.string.downloading);
            }
            else if (item.type == 3 && (book.status == DownloadStatus.DOWNLOAD_PAUSE.ordinal()
                    || book.status == DownloadStatus.DOWNLOAD_FAIL.ordinal())) {
                status.setText(R.string.download_stop);
            }
        }
        CheckBox check = (CheckBox) cell.findViewById(R.id.bookshelf_item_check);
        // Visibility and checked state are set on every bind, so a recycled cell never keeps
        // another item's checkbox.
        check.setVisibility(bookshelf.getShelf().isManageMode() ? View.VISIBLE : View.GONE);
        check.setChecked(item.selected);
        return cell;
    }

    /** 重画格子 */
    void refresh() {
        notifyDataSetChanged();
    }
}
