/*
 * A row of previous button, page label and next button for the table of contents. Previous and
 * next go straight to the ScrollListener. Tapping the label lists pages 1 to pageCount in a dialog
 * and reports the chosen page, counted from 1, through onChapterChange. The owner pushes the page
 * numbers, online state and content type through setters. After release the listener is null, so
 * later taps and dialog picks do nothing.
 */
package com.obletec.bplusc.reader.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.widget.ScrollListener;
import com.mirotra.client.R;

/**
 * 描述：目录的页码栏：上一页、当前页/总页数、下一页。点页码可选页（在线时，或离线可翻页的图书），
 * 翻页和选页交给ScrollListener。
 */
public class ChapterPageBar extends LinearLayout implements View.OnClickListener {
    private ScrollListener listener;

    private final Button prevButton;

    private final Button nextButton;

    private final TextView pageText;

    /**
     * Counted from 1; the label reads currentPage/pageCount, for example "3/10".
     */
    private int currentPage = 1;

    private int pageCount = 1;

    private int screenWidth;

    private boolean online = true;

    private String contentType;

    public ChapterPageBar(Context context, ScrollListener listener) {
        super(context);
        this.listener = listener;
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (48 * context.getResources().getDisplayMetrics().density)));
        prevButton = new Button(context);
        prevButton.setText(R.string.screens_page_prev);
        pageText = new TextView(context);
        pageText.setGravity(Gravity.CENTER);
        nextButton = new Button(context);
        nextButton.setText(R.string.screens_page_next);
        addView(prevButton);
        // Zero width with weight 1 lets the label fill all the space the two buttons leave.
        addView(pageText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(nextButton);
        prevButton.setOnClickListener(this);
        pageText.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        refreshLayout();
    }

    @Override
    public void onClick(View v) {
        // Once release has cleared the listener, every tap here is ignored.
        if (listener == null) {
            return;
        }
        if (v == prevButton) {
            listener.gotoPrevChapter2();
        }
        else if (v == nextButton) {
            listener.gotoNextChapter2();
        }
        else if (pageCount > 1 && (online || "1".equals(contentType))) {
            String[] pages = new String[pageCount];
            for (int i = 0; i < pageCount; i++) {
                pages[i] = String.valueOf(i + 1);
            }
            // The dialog index starts at 0, so which + 1 is the page number: picking the third
            // entry reports page 3.
            new AlertDialog.Builder(getContext()).setItems(pages, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Checked again because release may run while the dialog is still open.
                    if (listener != null) {
                        listener.onChapterChange(which + 1, 0);
                    }
                }
            }).show();
        }
    }

    /** 按屏宽重排：两个按钮各占四分之一 */
    public void refreshLayout() {
        // With a screen width of 1080, each button gets 270 px. Before setScreenWidth the width is
        // 0 and both buttons wrap their text.
        int width = screenWidth > 0 ? screenWidth / 4 : LayoutParams.WRAP_CONTENT;
        prevButton.setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT));
        nextButton.setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT));
        pageText.setText(currentPage + "/" + pageCount);
    }

    /**
     * The new width takes effect only on the next refreshLayout.
     */
    public void setScreenWidth(int width) {
        screenWidth = width;
    }

    public void setCurrentPage(int page) {
        currentPage = page;
        pageText.setText(currentPage + "/" + pageCount);
    }

    public void setPageCount(int count) {
        pageCount = count;
        pageText.setText(currentPage + "/" + pageCount);
    }

    public void setNavigationEnabled(boolean prev, boolean next) {
        prevButton.setEnabled(prev);
        nextButton.setEnabled(next);
    }

    public void setOnline(boolean isOnline) {
        online = isOnline;
    }

    public void setContentType(String type) {
        contentType = type;
    }

    public void release() {
        listener = null;
        removeAllViews();
    }
}
