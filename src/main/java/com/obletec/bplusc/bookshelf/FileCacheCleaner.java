/*
 * Cache cleaner for the books directory. It collects the file paths of every download row and of
 * each row's chapters and fascicles, then passes that set to CacheCleaner.deleteOld as the files
 * to keep.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;

import com.obletec.bplusc.cache.CacheCleaner;
import com.obletec.bplusc.database.DownloadDb;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.database.form.ChapterData;
import com.obletec.bplusc.util.StorageUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * 下载文件的清理：书籍目录里没有下载记录（或章节记录）用到、超过保留期的文件删去
 */
final class FileCacheCleaner extends CacheCleaner {
    FileCacheCleaner(Context context) {
        super(context);
    }

    @Override
    public void clean() {
        Set<String> keep = new HashSet<String>();
        // The query has no filter, so every download row adds its paths.
        for (BookRecord record : DownloadDb.getInstance().query(null, null, null, false)) {
            // A null path becomes the string "null" through String.valueOf, so the row adds an
            // entry instead of throwing.
            keep.add(new File(String.valueOf(record.filePath)).getPath());
            for (ChapterData chapter : record.chapters) {
                keep.add(new File(String.valueOf(chapter.filePath)).getPath());
            }
            for (ChapterData chapter : record.fascicleList) {
                keep.add(new File(String.valueOf(chapter.filePath)).getPath());
            }
        }
        deleteOld(new File(StorageUtils.getBooksDir()), keep);
    }
}
