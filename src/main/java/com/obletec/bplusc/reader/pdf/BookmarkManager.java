/*
 * Loads one file's bookmarks from a comma-separated preference string when constructed, then
 * rewrites the whole string after every add or remove. The TreeSet keeps pages sorted and drops
 * duplicates, so adding a page twice stores it once.
 */
package com.obletec.bplusc.reader.pdf;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.TreeSet;

/**
 * 描述：一本PDF的书签（页码从0开始），按文件路径保存在SharedPreferences "pdf_bookmarks"中
 */
final class BookmarkManager {
    private final SharedPreferences prefs;
    private final String path;
    private final TreeSet<Integer> pages = new TreeSet<Integer>();

    BookmarkManager(Context context, String path) {
        this.prefs = context.getSharedPreferences("pdf_bookmarks", Context.MODE_PRIVATE);
        this.path = path;
        // A missing entry yields "", which splits into one empty piece that the length check
        // skips; Integer.valueOf throws on any non-numeric piece.
        for (String page : prefs.getString(path, "").split(",")) {
            if (page.length() > 0) {
                pages.add(Integer.valueOf(page));
            }
        }
    }

    void addBookmark(int page) {
        pages.add(page);
        save();
    }

    void removeBookmark(int page) {
        pages.remove(page);
        save();
    }

    boolean isBookmarked(int page) {
        return pages.contains(page);
    }

    /** In page order. */
    TreeSet<Integer> getBookmarks() {
        // The returned set is the stored one, so changes made through it are seen here but not
        // saved.
        return pages;
    }

    private void save() {
        StringBuilder value = new StringBuilder();
        for (Integer page : pages) {
            // A comma goes before every page but the first, e.g. {2, 7} becomes "2,7".
            value.append(value.length() > 0 ? "," : "").append(page);
        }
        // apply writes the preference asynchronously.
        prefs.edit().putString(path, value.toString()).apply();
    }
}
