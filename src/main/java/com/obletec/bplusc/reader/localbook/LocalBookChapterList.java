/*
 * Stacks a book-name line above a LocalBookChapterListBlock and keeps that block's chapters,
 * current chapter, text color and scroll row in step. The static helpers act on a given list: they
 * scroll by screens, return to the current chapter, close the reader's menu bar, and pass a chosen
 * chapter to the reader as an Intent through turnToChapter.
 */
package com.obletec.bplusc.reader.localbook;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ChapterListCallback;
import com.obletec.bplusc.reader.catalog.model.ChapterItem;
import com.obletec.bplusc.reader.ui.ThemeColors;

import java.util.Collections;
import java.util.List;

/**
 * 本地书目录：the book's name above its chapter list, in the reader's menu bar. Choosing a chapter
 * turns the reader to it and closes the menu bar.
 */
public final class LocalBookChapterList extends LinearLayout {
	/** The reader the list belongs to */
	final Context reader;
	final LocalBookChapterListBlock block;
	private final TextView nameView;
	int currentPosition;

	public LocalBookChapterList(Context context) {
		super(context);
		reader = context;
		setOrientation(VERTICAL);
		nameView = new TextView(context);
		block = new LocalBookChapterListBlock(context);
		block.listener = new ChapterSelectListener(this);
		addView(nameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 gives the list all the space the name line leaves.
		addView(block, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public final void setBookName(String name) {
		nameView.setText(name);
	}

	final void setChapters(List<ChapterItem> chapters) {
		block.chapters.clear();
		// Copies the items into the block's own list, so later changes to the caller's list do not
		// change the rows.
		block.chapters.addAll(chapters);
		block.refresh();
	}

	public final void clearChapters() {
		setChapters(Collections.<ChapterItem>emptyList());
	}

	/** Themes 0 to 4 are the day themes, 5 is night. */
	public final void setTheme(int theme) {
		setBackgroundColor(ThemeColors.backgroundColors[theme]);
		nameView.setTextColor(ThemeColors.colors[theme]);
		block.normalTextColor = ThemeColors.textColors[theme];
		block.refresh();
	}

	public final void setCurrentChapter(ChapterItem chapter) {
		block.currentChapter = chapter;
		block.refresh();
	}

	final void setPosition(int row) {
		currentPosition = row;
		block.setSelection(row);
	}

	final void dismiss() {
		setVisibility(GONE);
	}

	static void hideChapterList(LocalBookChapterList list) {
		if (list.reader instanceof LocalBookReader) {
			((LocalBookReader) list.reader).menuBar.close();
		}
	}

	/** Back to the current chapter's row */
	static void resetChapterState(LocalBookChapterList list) {
		// indexOf gives -1 when the current chapter is null or not listed, and max turns that into
		// row 0.
		list.setPosition(Math.max(0, list.block.chapters.indexOf(list.block.currentChapter)));
	}

	static void scrollUp(LocalBookChapterList list) {
		// Moves back one screenful: with rows 25 to 34 showing (10 rows), row 15 goes to the top,
		// and never a row below 0.
		list.setPosition(Math.max(0, list.block.getFirstVisiblePosition() - list.block.getChildCount()));
	}

	static void scrollDown(LocalBookChapterList list) {
		// The last visible row becomes the first; with rows 15 to 24 showing, row 24 goes to the
		// top.
		list.setPosition(list.block.getLastVisiblePosition());
	}

	/** The reader turns to the chapter's start. */
	static void selectChapter(LocalBookChapterList list, ChapterItem info) {
		// The href, title and chapterOffset are sent for every book type; the chapter's other
		// fields are not.
		Intent intent = new Intent();
		intent.putExtra(LocalBookReader.KEY_FROM, LocalBookReader.ACTION_CHAPTER_LIST_BLOCK);
		intent.putExtra(LocalBookReader.KEY_HREF, info.href);
		intent.putExtra(LocalBookReader.KEY_TITLE, info.title);
		intent.putExtra(LocalBookReader.KEY_CHAPTER_OFFSET, info.chapterOffset);
		((ChapterListCallback) list.reader).turnToChapter(intent);
	}
}
