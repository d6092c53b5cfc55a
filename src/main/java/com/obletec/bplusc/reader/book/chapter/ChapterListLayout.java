/*
 * Shows a book's chapters in one ListView, between a header line with the book name and author and
 * a footer status line. setChapterData fills the rows and decides whether the footer shows. A
 * footer tap marks a load as running, shows the loading text and calls the listener; setListStatus
 * or clearLoadingState ends that state. selectChapter highlights a chapter by id and scrolls to
 * it.
 */
package com.obletec.bplusc.reader.book.chapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.bplusc.presenter.model.ChapterListRsp;
import com.obletec.bplusc.presenter.model.ChapterListRsp_ChapterInfo;
import com.obletec.bplusc.reader.ConfirmCancelListener;
import com.mirotra.client.R;

/**
 * 描述：图书的章节目录列表。列表头显示书名和作者，列表尾是加载状态栏：本地分册图书点击时取在线目录
 * （onConfirm），连载中的在线图书点击时续取其余章节（onCancel）。
 */
public class ChapterListLayout extends LinearLayout implements View.OnClickListener {
    /** 列表尾的状态：-1 可加载，3 没有更多章节 */
    private static final int STATUS_NO_MORE = 3;

    /** 点击列表尾开始的加载尚未结束 */
    private static boolean sLoading;

    private final ListView listView;

    private final TextView headerView;

    private final TextView statusView;

    private final ChapterListAdapter adapter;

    private ConfirmCancelListener listener;

    private boolean localFascicle;

    private int status = -1;

    public ChapterListLayout(Context context) {
        this(context, null);
    }

    public ChapterListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerView = new TextView(context);
        statusView = new TextView(context);
        statusView.setOnClickListener(this);
        statusView.setVisibility(GONE);
        adapter = new ChapterListAdapter(context);
        listView = new ListView(context);
        // The header and footer are not selectable, and they shift positions: adapter row i sits
        // at list position i plus the header count, and the positions an item-click listener
        // receives count the same way.
        listView.addHeaderView(headerView, null, false);
        listView.addFooterView(statusView, null, false);
        listView.setAdapter(adapter);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setListStatus(-1);
    }

    public final void setListener(ConfirmCancelListener listener) {
        this.listener = listener;
    }

    public final void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        listView.setOnItemClickListener(l);
    }

    public final void setBookInfo(String contentType, String contentId, String bigLogo, String authorName, String bookName) {
        // With author "A" and name "B" the header reads "B  A"; without an author only the name
        // shows.
        headerView.setText(authorName == null ? bookName : bookName + "  " + authorName);
    }

    /**
     * @param rsp 章节目录
     * @param isOnline 是否在线图书
     * @param isFinished 图书是否已完结
     * @param isLocalFascicle 是否本地分册图书
     */
    public final void setChapterData(ChapterListRsp rsp, boolean isOnline, boolean isFinished, boolean isLocalFascicle) {
        localFascicle = isLocalFascicle;
        adapter.setChapters(rsp.getChapterList());
        // && binds before ||, so the footer shows for a local fascicle book or for an unfinished
        // online book, and is hidden for a finished one.
        statusView.setVisibility(isLocalFascicle || isOnline && !isFinished ? VISIBLE : GONE);
    }

    public final void clearList() {
        adapter.setChapters(null);
    }

    /**
     * 选中章节并滚动到该章节
     *
     * @return 列表中没有该章节时为false
     */
    public final boolean selectChapter(String chapterId) {
        // A null id skips the loop and returns false; matching ignores case.
        for (int i = 0; chapterId != null && i < adapter.getCount(); i++) {
            if (chapterId.equalsIgnoreCase(((ChapterListRsp_ChapterInfo) adapter.getItem(i)).getValue())) {
                adapter.selectedId = chapterId;
                adapter.notifyDataSetChanged();
                // Adds the header count so the list lands on the chapter row itself.
                listView.setSelection(i + listView.getHeaderViewsCount());
                return true;
            }
        }
        return false;
    }

    public final void setListStatus(int status) {
        this.status = status;
        // Any new status ends the loading state, so the footer answers taps again unless the
        // status is 3.
        sLoading = false;
        statusView.setText(status == STATUS_NO_MORE ? R.string.chapter_list_no_more : R.string.chapter_list_load_more);
    }

    public static void clearLoadingState() {
        sLoading = false;
    }

    @Override
    public void onClick(View v) {
        if (sLoading || listener == null || status == STATUS_NO_MORE) {
            return;
        }
        // The flag is static, so a load started in one layout blocks footer taps in every instance
        // until it is cleared.
        sLoading = true;
        statusView.setText(R.string.chapter_list_loading);
        if (localFascicle) {
            listener.onConfirm();
        }
        else {
            listener.onCancel();
        }
    }

    public final void setColors(int textColor, int selectedColor) {
        adapter.textColor = textColor;
        adapter.selectedColor = selectedColor;
        headerView.setTextColor(textColor);
        statusView.setTextColor(textColor);
    }

    public final void refreshView() {
        adapter.notifyDataSetChanged();
    }

    /**
     * @return 列表是否已在顶端
     */
    public final boolean isScrolledToTop() {
        // Position 0 is the header; the list counts as at the top only when that row is first and
        // its top edge has not scrolled above the list, or when there are no children.
        return listView.getFirstVisiblePosition() == 0
                && (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= 0);
    }

    public final void release() {
        listener = null;
        adapter.setChapters(null);
        listView.setOnItemClickListener(null);
        removeAllViews();
    }
}
