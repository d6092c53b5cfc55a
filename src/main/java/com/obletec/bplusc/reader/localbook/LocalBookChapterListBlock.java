package com.obletec.bplusc.reader.localbook;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obletec.bplusc.reader.catalog.model.ChapterItem;
import com.mirotra.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地书的章节列表：one row a chapter; the current chapter is drawn in the color map's "textColor",
 * and a tap hands the chapter to the listener.
 */
public final class LocalBookChapterListBlock extends ListView implements AdapterView.OnItemClickListener {
	private static final Map<String, Integer> COLOR_MAP = new HashMap<String, Integer>();
	static {
		COLOR_MAP.put("textColor", R.color.blue);
	}
	final Context context;
	final List<ChapterItem> chapters = new ArrayList<ChapterItem>();
	int normalTextColor;
	ChapterItem currentChapter;
	/** Untitled chapters are listed as the first page. */
	boolean showFirstPage = true;
	ChapterListListener listener;
	private final ChapterListAdapter adapter;

	LocalBookChapterListBlock(Context context) {
		super(context);
		this.context = context;
		adapter = new ChapterListAdapter(this);
		setAdapter(adapter);
		setOnItemClickListener(this);
	}

	static Map<String, Integer> getColorMap() {
		return COLOR_MAP;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (listener != null) {
			listener.onChapterSelected(chapters.get(position));
		}
	}

	final void refresh() {
		adapter.notifyDataSetChanged();
	}
}
