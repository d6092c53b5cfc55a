/*
 * Deletes files older than a week under the app cache directory, walking into subdirectories and
 * sparing paths in an optional keep set. clean covers getCacheDir; subclasses can call deleteOld
 * on other directories with their own keep set.
 */
package com.obletec.bplusc.cache;

import android.content.Context;

import java.io.File;
import java.util.Set;

/**
 * 描述：缓存清理：应用的缓存目录里保留期（七天）内没有改动过的文件删去。子类清理别的目录。
 */
public class CacheCleaner {
    /** 保留期 */
    protected static final long MAX_AGE = 7L * 24 * 3600 * 1000;

    protected final Context context;

    public CacheCleaner(Context context) {
        this.context = context;
    }

    public void clean() {
        deleteOld(context.getCacheDir(), null);
    }

    /**
     * 删去dir下（连同子目录）超过保留期、又不在keep（路径，可为null）中的文件
     */
    protected static void deleteOld(File dir, Set<String> keep) {
        // A null directory, or one that cannot be listed, ends the walk quietly.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        // The cutoff is now minus 604,800,000 ms (7 × 24 × 3600 × 1000) and is recomputed at each
        // directory level.
        long oldest = System.currentTimeMillis() - MAX_AGE;
        for (File file : files) {
            if (file.isDirectory()) {
                // Directories are only walked into, never deleted, so empty folders remain.
                deleteOld(file, keep);
            }
            else if (file.lastModified() < oldest && (keep == null || !keep.contains(file.getPath()))) {
                // A file is deleted only if its modified time is before the cutoff and its path is
                // not in keep; keep is matched against getPath exactly.
                file.delete();
            }
        }
    }
}
