/*
 * A hidden list of chapter names inside MagazineView; showCatalog rebuilds its adapter on each
 * call and scrolls to the current chapter, and a tap closes it and turns to that chapter.
 */
package com.obletec.bplusc.reader.mag;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：杂志目录：各章的名称，点一章翻到它的第一页并关闭目录。
 */
final class MagazineCatalog extends ListView implements AdapterView.OnItemClickListener {
    private final MagazineView magazine;

    MagazineCatalog(MagazineView magazine) {
        super(magazine.getContext());
        this.magazine = magazine;
        setBackgroundColor(Color.WHITE);
        setOnItemClickListener(this);
        setVisibility(GONE);
    }

    void showCatalog() {
        List<String> names = new ArrayList<String>();
        for (MagazineChapter chapter : magazine.chapters) {
            names.add(chapter.name);
        }
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
        MagazineChapter current = magazine.getChapter(magazine.getPageIndex());
        // Row positions match magazine.chapters because the names were added in that order; with
        // no current chapter the list starts at row 0.
        setSelection(current == null ? 0 : magazine.chapters.indexOf(current));
        setVisibility(VISIBLE);
    }

    void hideCatalog() {
        setVisibility(GONE);
        // Tells the reader the menu is closed, so the back key stops routing to the catalog.
        magazine.reader.setMenuVisible(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Hiding comes first so the reader's menu state is cleared before the page turn.
        hideCatalog();
        magazine.reader.gotoPage(magazine.chapters.get(position).firstPage);
    }
}
