/*
 * Shows a comic's chapter titles in a full-size list and passes the chosen chapter to the reader.
 * The request result arrives through handler in onChapterListResult. On a nonzero code that method
 * shows a toast; otherwise it replaces chapterList and the adapter's titles. openChapter packs the
 * current selectedValue and selectedTitle into an intent for callback.turnToChapter.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.obletec.bplusc.presenter.model.ChapterListRsp;
import com.obletec.bplusc.presenter.model.ChapterListRsp_ChapterInfo;
import com.obletec.bplusc.util.ErrorMessages;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：漫画阅读器的章节目录。目录请求的结果经handler交到onChapterListResult；点选一章（类型3）时
 * 由openChapter交给阅读器（callback，为null时不再处理结果）。
 */
public class ChapterListLayoutForComicReader extends LinearLayout {
    /** 目录请求的结果交给它 */
    final Handler handler = new ChapterListHandler(this);

    ChapterListCallback callback;

    /**
     * Raw entries of the last successful response, each cast to ChapterListRsp_ChapterInfo; entry
     * i has the title shown at row i.
     */
    List chapterList = new ArrayList();

    String selectedTitle;

    String selectedValue;

    private final ArrayAdapter<String> adapter;

    public ChapterListLayoutForComicReader(Context context, ChapterListCallback callback) {
        super(context);
        this.callback = callback;
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new ChapterItemClickListener(this));
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** code为"0"时obj为目录，列出各章；否则提示结果码的文字 */
    final void onChapterListResult(String code, Object obj) {
        // A null obj counts as a failure, so code "0" with no body also returns here; no toast
        // appears when ErrorMessages has no text for the code.
        if (!"0".equals(code) || obj == null) {
            String message = ErrorMessages.getMessage(code);
            if (message != null) {
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        chapterList = ((ChapterListRsp) obj).getChapterList();
        // Clearing first stops titles of an earlier response from piling up, which keeps adapter
        // rows and chapterList entries in the same order.
        adapter.clear();
        for (Object info : chapterList) {
            adapter.add(((ChapterListRsp_ChapterInfo) info).getTitle());
        }
    }

    final void openChapter() {
        // The chapter id and name extras are read by the callback's turnToChapter.
        Intent intent = new Intent();
        intent.putExtra("CHAPTER_ID_TAG", selectedValue);
        intent.putExtra("CHAPTER_NAME_TAG", selectedTitle);
        callback.turnToChapter(intent);
    }
}
