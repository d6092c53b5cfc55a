/*
 * Merges bookmarks fetched from the server with two stores: the database of finished downloads and
 * the bookmark database behind the bookshelf. For each item, mergeLocalProgress compares it with a
 * matching download record and keeps the newer reading position in the item or in that record.
 * mergeRemoteBookMark then compares the possibly updated item with the bookmark row in the same
 * way, or inserts the item when neither store holds it.
 */
package com.obletec.bplusc.bookshelf;

import android.content.ContentValues;
import android.content.Context;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.DownloadDb;
import com.obletec.bplusc.database.BookMarkDbManager;
import com.obletec.bplusc.database.form.BookMarkItem;
import com.obletec.bplusc.database.form.BookMarkList;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;

/** 服务器取回的书签批量同步工具类 */
public final class LocalBookMarkSyncUtil {

    public final int typeLocal = 0;

    public final int typeServer = 1;

    private DownloadDb localDao;
    private BookMarkDbManager remoteDao;

    /**
     * Both branches of the where clause match the type column against this status ordinal, so
     * unfinished downloads are never merged.
     */
    private int downloadFinishCode = DownloadStatus.DOWNLOAD_FINISH.ordinal();

    public LocalBookMarkSyncUtil(Context context) {
        if (null == context) {
            context = CMActivity.getCurrentActivity();
        }
        localDao = DownloadDb.getInstance();
        remoteDao = BookMarkDbManager.getInstance();
    }

    /**
     * 批量同步
     * 
     * @param bookMarkList
     *            要同步的数据
     */
    public final synchronized void syncBookMarks(BookMarkList bookMarkList) {

        // A null list returns without logging or touching either database.
        if (null == bookMarkList) return;

        Logger.debug("xr", "[LocalBookMarkSyncUtil] syncLocalBookMark bookMarkList.size = " + bookMarkList.size());
        // 循环处理每条数据
        for (int i = 0, size = bookMarkList.size(); i < size; i++) {
            // 获取指定条目的章节数据
            BookMarkItem item = (BookMarkItem) bookMarkList.get(i);

            // The order matters: the local merge may replace the item's chapter and update time,
            // and the bookmark merge then compares that newer value against the bookmark row.
            mergeLocalProgress(item);
            mergeRemoteBookMark(item);
        }
    }

    /**
     * Content types "1" and "3" match on status, content id and content type. Every other type
     * also needs the chapter id to match. contentType must not be null.
     */
    private static String buildWhereClause(BookMarkItem item) {
        StringBuilder clause = new StringBuilder("");
        if (item.contentType.equalsIgnoreCase("1") || item.contentType.equals("3")) {
            clause.append("type");
            clause.append("=? and ");
            clause.append("content_id");
            clause.append("=? and ");
            clause.append("content_type");
            clause.append("=?");
        } else {
            clause.append("type");
            clause.append("=? and ");
            clause.append("content_id");
            clause.append("=? and ");
            clause.append("content_type");
            clause.append("=? and ");
            clause.append("chapter_id");
            clause.append("=?");
        }
        return clause.toString();
    }

    /**
     * Gives the arguments in the same order and count as buildWhereClause. For types other than
     * "1" and "3", chapterInfo must be non-null.
     */
    private String[] buildWhereArgs(BookMarkItem item) {
        String[] whereArgs;
        if (item.contentType.equalsIgnoreCase("1") || item.contentType.equals("3")) {
            whereArgs = new String[]{String.valueOf(downloadFinishCode), item.contentId,
                    String.valueOf(item.contentType)};
        } else {
            // 构造条件参数
            whereArgs = new String[]{String.valueOf(downloadFinishCode), item.contentId,
                    String.valueOf(item.contentType), String.valueOf(item.chapterInfo.chapterId)};
        }
        return whereArgs;
    }

    private synchronized BookMarkItem mergeLocalProgress(BookMarkItem item) {

        BookRecord localRecod;

        String whereClause = buildWhereClause(item);
        // 构造条件参数
        String[] whereArgs = buildWhereArgs(item);

        localRecod = localDao.query(whereClause, whereArgs);
        if (null != localRecod) {
            // 比较更新时间，以新的为准
            long remoteUpdateTime = TimeUtils.parseTime(item.chapterInfo.updateTime);
            // Equal times change nothing. If the local updateOrder is 2000 and the server time
            // parses to 1000, the item takes the local chapter, page, time and progress, unless
            // page is -1.
            if (remoteUpdateTime < localRecod.updateOrder) {
                if (localRecod.page != -1) {
                    item.chapterInfo.chapterId = localRecod.chapterId;
                    item.chapterInfo.chapterName = localRecod.chapterName;
                    item.chapterInfo.position = localRecod.page;
                    item.chapterInfo.updateTime = TimeUtils.formatTime(localRecod.updateOrder);
                    item.readProgress = localRecod.readProgress;
                }
            } else if (remoteUpdateTime > localRecod.updateOrder) {
                ContentValues values = new ContentValues();
                values.put("chapter_id", item.chapterInfo.chapterId);
                values.put("chapter_name", item.chapterInfo.chapterName);
                values.put("page", item.chapterInfo.position);
                values.put("update_order", remoteUpdateTime);
                values.put("read_progress", item.readProgress);
                localDao.update(values, whereClause.toString(), whereArgs);
            }
        }
        return item;
    }

    /** 更新远数据库 */
    private synchronized BookMarkItem mergeRemoteBookMark(BookMarkItem item) {
        // 更新远程数据库是否更新或是否偷读的标记
        BookMarkItem searchItem;
        StringBuilder whereClause = new StringBuilder("");
        String[] whereArgs;
        // Type "2" is matched by content id alone, so a bookmark row of any content type with that
        // id is found.
        if ("2".equals(item.contentType)) {

            // 匹配时,只需要内容id即可,不需要类型
            whereClause.append("content_id");
            whereClause.append("=?");

            // 构造条件参数
            whereArgs = new String[]{item.contentId};
        } else {
            // 构造寻找条件语句.
            whereClause.append("content_id");
            whereClause.append("=? and ");
            whereClause.append("content_type");
            whereClause.append("=?");

            // 构造条件参数
            whereArgs = new String[]{item.contentId, String.valueOf(item.contentType)};
        }

        searchItem = remoteDao.query(whereClause.toString(), whereArgs);
        if (null != searchItem) {
            ContentValues values = new ContentValues();
            // The update and steal flags are written whenever a row is found, even when the times
            // are equal.
            values.put("is_update", item.isUpdate);
            values.put("is_steal", item.chapterInfo.isSteal);
            if (!StringUtils.isEmpty(item.authorName)) { // 可能没有返回,只更新有返回的字段
                values.put("author_name", item.authorName);
            }

            // The item's time may already come from the download record. The stored row's time
            // goes through parseStoredTime rather than parseTime.
            long localUpdateTime = TimeUtils.parseTime(item.chapterInfo.updateTime);
            long remoteUpdateTime = TimeUtils.parseStoredTime(searchItem.chapterInfo.updateTime);

            // When the stored row is newer, the item takes its position and the row gets only the
            // flags. When the item is newer, its position is added to the values for the row.
            if (localUpdateTime < remoteUpdateTime) {
                // 云端更新时间和其他值
                item.chapterInfo.chapterId = searchItem.chapterInfo.chapterId;
                item.chapterInfo.chapterName = searchItem.chapterInfo.chapterName;
                item.chapterInfo.position = searchItem.chapterInfo.position;
                item.chapterInfo.updateTime = TimeUtils.formatTime(searchItem.chapterInfo.updateTime);
                item.readProgress = searchItem.readProgress;
            } else if (localUpdateTime > remoteUpdateTime) { // 以本地时间为准，更新云端时间
                values.put("chapter_id", item.chapterInfo.chapterId);
                values.put("chapter_name", item.chapterInfo.chapterName);
                values.put("position", item.chapterInfo.position);
                values.put("update_order", TimeUtils.parseTime(item.chapterInfo.updateTime));
                values.put("read_progress", item.readProgress);
            }

            remoteDao.update(values, whereClause.toString(), whereArgs);

            // 本地是否包含云端啊书签数据,没有则插入
        } else {

            String localWhereClause = buildWhereClause(item);
            // 构造条件参数
            String[] localWhereArgs = buildWhereArgs(item);
            // An item with no bookmark row is inserted only when no finished download record
            // matches it, so books already held as downloads are not added again.
            boolean isExist = localDao.exists(localWhereClause, localWhereArgs);

            // 如果本地不存在，则插入到云端数据库
            if (!isExist) {
                remoteDao.insert(item);
            }
        }
        return item;
    }
}
