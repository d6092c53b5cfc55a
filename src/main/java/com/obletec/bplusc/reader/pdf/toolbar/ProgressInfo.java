/*
 * Immutable values for the progress panel: a title, the current page counted from 1, and the total
 * page count.
 */
package com.obletec.bplusc.reader.pdf.toolbar;

/**
 * 描述：进度面板显示的标题、当前页和总页数（页码从1开始）
 */
public final class ProgressInfo {
    private final String title;
    private final int currentPage;
    private final int totalPage;

    public ProgressInfo(String title, int currentPage, int totalPage) {
        this.title = title;
        this.currentPage = currentPage;
        this.totalPage = totalPage;
    }

    public String getTitle() {
        return title;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
