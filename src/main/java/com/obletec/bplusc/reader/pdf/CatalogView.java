/*
 * Lists the bookmarked pages followed by every page of the document, rebuilt each time it is
 * shown. A parallel list maps each row position to its page, and a click closes the dialog and
 * asks the activity to show that page.
 */
package com.obletec.bplusc.reader.pdf;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mirotra.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：目录和书签：先列出书签页，再列出全部页；点击一项跳到该页
 */
final class CatalogView extends Dialog {
    private final PDFMainActivity activity;
    private final ListView listView;
    /**
     * Holds one page per row in row order, so a clicked position maps straight to a page.
     */
    private final List<Integer> targets = new ArrayList<Integer>();

    CatalogView(PDFMainActivity activity) {
        super(activity);
        this.activity = activity;
        setTitle(R.string.pdf_catalog_title);
        listView = new ListView(activity);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes before the page is shown.
                dismiss();
                CatalogView.this.activity.showPage(targets.get(position));
            }
        });
        setContentView(listView);
    }

    /** The rows are built each time, so bookmarks added since the last showing appear. */
    @Override
    public void show() {
        List<String> rows = new ArrayList<String>();
        targets.clear();
        for (Integer page : activity.bookmarkManager.getBookmarks()) {
            // Rows show pages 1-based, e.g. stored page 0 reads as page 1.
            rows.add(activity.getString(R.string.pdf_bookmark_item, page + 1));
            targets.add(page);
        }
        // Bookmarked pages appear twice, e.g. 2 bookmarks and 10 pages give 12 rows, and row 2 is
        // page 0.
        for (int page = 0; page < activity.pageNavigator.getPageCount(); page++) {
            rows.add(activity.getString(R.string.pdf_catalog_page, page + 1));
            targets.add(page);
        }
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        super.show();
    }
}
