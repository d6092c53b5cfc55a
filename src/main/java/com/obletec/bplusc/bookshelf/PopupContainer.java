/*
 * Pops up a shelf search: an edit box above a list that is re-queried on every text change, where
 * tapping a row dismisses the popup and opens that book. The found books and the adapter's rows
 * are filled together in afterTextChanged, so a row position is also an index into found. The
 * context must be the LocalMainActivity, because a tap casts it to reach the bookshelf.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obletec.bplusc.reader.ui.ThemeColors;
import com.mirotra.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架的搜索：输入框和书名含有输入文字的书，点一本关上搜索并打开它。context为主界面。
 */
final class PopupContainer extends PopupWindow implements TextWatcher, AdapterView.OnItemClickListener {
    private final Context context;

    private final ArrayAdapter<String> adapter;

    /**
     * Books behind the visible rows, in the same order; replaced, not appended, on each text
     * change.
     */
    private List<BookshelfItem> found = new ArrayList<BookshelfItem>();

    PopupContainer(Context context) {
        super(context);
        this.context = context;
        EditText edit = new EditText(context);
        edit.setSingleLine();
        edit.setHint(R.string.bookshelf_search_hint);
        edit.addTextChangedListener(this);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(edit);
        layout.addView(list);
        setContentView(layout);
        setBackgroundDrawable(new ColorDrawable(ThemeColors.getColor(R.color.white)));
        // A PopupWindow is not focusable by default; without this the edit box would not take
        // keyboard input.
        setFocusable(true);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Input is trimmed, so text of only spaces counts as empty; for example "  ab " searches
        // for "ab".
        String text = s.toString().trim();
        // Empty text yields an empty list without calling findBooks, which leaves the list blank.
        found = text.length() == 0 ? new ArrayList<BookshelfItem>()
                : BookshelfManager.getInstance(context).findBooks(text);
        // Clearing first keeps the rows aligned with found; adding onto old rows would shift every
        // position.
        adapter.clear();
        for (BookshelfItem book : found) {
            adapter.add(book.record.contentName);
        }
    }

    /**
     * TextWatcher requires these two callbacks; only afterTextChanged does any work.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup closes before the book opens, and the tapped position indexes found directly
        // because both lists were filled in the same loop.
        dismiss();
        ((LocalMainActivity) context).getBookshelf().openBook(found.get(position), null);
    }
}
