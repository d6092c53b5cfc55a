/*
 * Turns a list of local bookmarks into three parallel repeated form fields, sends them for
 * syncing, and splits the returned bookmark elements into user and system lists. The lists travel
 * both as the message object and as the message data. A reply that fails delivers a null result,
 * so no data Bundle is attached.
 */
package com.obletec.bplusc.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.form.BookMarkItem;
import com.obletec.bplusc.database.form.BookMarkList;
import com.obletec.bplusc.presenter.result.DescriptionResult;
import com.obletec.bplusc.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：云书签同步（syncBookmarks）。参数bookmarkList（BookMarkItem的列表，可无）是要备份到服务端书架的阅读位置，
 * 逐条以contentId、chapterId、position送出。应答的bookmark元素：kind为user（用户的书架书签）或sys（系统书签，即最近阅读），
 * 带bookmarkId、contentId、contentType、contentName、authorName、chapterId、chapterName、position、updateTime
 * （yyyyMMddHHmmss）和coverUrl（相对服务器地址）。结果消息的what为121，数据中user、sys为两个BookMarkList。
 */
public class BookMarkSyncPresenter extends AbsPresenter {
    public static final int REQUEST_TYPE = 121;

    public BookMarkSyncPresenter(Handler handler) {
        super(handler);
    }

    @Override
    protected int getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    protected String getAction() {
        return "syncBookmarks";
    }

    @Override
    public void sendRequest(Bundle params) {
        Bundle form = new Bundle();
        // A non-null bookmarkList must be a List of BookMarkItem, or the cast fails on the
        // caller's thread. Without a list, only the token is sent.
        List<?> items = params == null ? null : (List<?>) params.getSerializable("bookmarkList");
        if (items != null) {
            // The three lists are aligned by index. For two items the form becomes
            // contentId=a&contentId=b&chapterId=…&position=…, and the server pairs values by
            // position.
            ArrayList<String> contentIds = new ArrayList<String>();
            ArrayList<String> chapterIds = new ArrayList<String>();
            ArrayList<String> positions = new ArrayList<String>();
            for (Object o : items) {
                BookMarkItem item = (BookMarkItem) o;
                contentIds.add(String.valueOf(item.contentId));
                // A null chapterId becomes "" because append skips nulls. Skipping one would shift
                // every later chapterId onto the wrong item.
                chapterIds.add(item.chapterInfo.chapterId == null ? "" : item.chapterInfo.chapterId);
                positions.add(String.valueOf(item.chapterInfo.position));
            }
            form.putStringArrayList("contentId", contentIds);
            form.putStringArrayList("chapterId", chapterIds);
            form.putStringArrayList("position", positions);
        }
        super.sendRequest(form);
    }

    @Override
    protected Object parseResult(DescriptionResult root) {
        BookMarkList user = new BookMarkList();
        BookMarkList sys = new BookMarkList();
        // Only kind "sys" goes to the system list. Any other kind, including a missing one, goes
        // to the user list.
        for (DescriptionResult e : root.getChildren("bookmark")) {
            BookMarkItem item = new BookMarkItem();
            item.contentId = e.getAttribute("contentId");
            item.contentType = e.getAttribute("contentType");
            item.contentName = e.getAttribute("contentName");
            item.authorName = e.getAttribute("authorName");
            String cover = e.getAttribute("coverUrl");
            // Empty or absolute URLs (http and https alike) are kept. A relative one such as
            // "/img/1.jpg" gets the server address prepended.
            item.coverUrl = StringUtils.isEmpty(cover) || cover.startsWith("http") ? cover : AppConfig.getServerUrl() + cover;
            item.chapterInfo.markId = e.getAttribute("bookmarkId");
            item.chapterInfo.chapterId = e.getAttribute("chapterId");
            item.chapterInfo.chapterName = e.getAttribute("chapterName");
            // A missing or non-numeric position becomes 0.
            item.chapterInfo.position = StringUtils.parseInt(e.getAttribute("position"), 0);
            item.chapterInfo.updateTime = e.getAttribute("updateTime");
            ("sys".equals(e.getAttribute("kind")) ? sys : user).add(item);
        }
        Bundle data = new Bundle();
        data.putSerializable("user", user);
        data.putSerializable("sys", sys);
        return data;
    }

    @Override
    protected Message obtainMessage(int code, Object result) {
        Message msg = super.obtainMessage(code, result);
        if (result instanceof Bundle) {
            // This duplicates the Bundle as message data, so receivers can read user and sys
            // through getData().
            msg.setData((Bundle) result);
        }
        return msg;
    }
}
