/*
 * Starts downloads of cover and chapter images that are not cached on disk yet, and looks up
 * cached copies by URL. downloadBookCover and downloadChapterImage check the same three
 * directories as ImageConstants; on a miss they send the URL to a new DownloadPresenter that is
 * given the shared ImageUpdateHandler. That handler calls getCachedImagePath to check that the
 * saved file is the one a lookup now finds, and then calls onDiskImageChanged, which broadcasts an
 * intent. downloadChapterImage also records a found path in the chapter's localPath.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.database.form.BookMarkItem;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.httpservice.download.AppContext;
import com.obletec.bplusc.httpservice.request.HttpRequestType;
import com.obletec.bplusc.presenter.DownloadPresenter;
import com.obletec.bplusc.util.FileExistUtils;
import com.obletec.bplusc.util.StorageUtils;
import com.obletec.bplusc.util.StringUtils;

public final class ImageNameUtils {

    public static String sdcardImageDir = "/sdcard/com.mirotra.client/.Images/";

    private static String dataImageDir = "/data/data/com.mirotra.client/com.mirotra.client/.Images/";

    private static String bakImageDir = "/data/data/com.mirotra.client/bak_image/";

    /**
     * One handler is shared by every presenter created here. It is built when the class is
     * initialized, and the no-argument Handler constructor needs the current thread to have a
     * Looper, so the class must first be loaded on such a thread.
     */
    private static Handler downloadHandler = new ImageUpdateHandler();

    /**
     * Acts only on http URLs. A cover that is already cached, or a local cover path, leads to no
     * request. backupCoverUrl is used only when coverUrl is empty.
     */
    public static void downloadBookCover(BookRecord book) {
        String path = null;

        // cover_path
        if (!StringUtils.isEmpty(book.coverUrl)) {
            // http://
            if (book.coverUrl.startsWith("http://")) {
                String sdcardpath = sdcardImageDir + StorageUtils.getCacheFileName(book.coverUrl);
                String datapath = dataImageDir + StorageUtils.getCacheFileName(book.coverUrl);
                String backupPath = bakImageDir + StorageUtils.getCacheFileName(book.coverUrl);
                if (FileExistUtils.exists(sdcardpath)) {
                    path = sdcardpath;
                } else if (FileExistUtils.exists(datapath)) {
                    path = datapath;
                } else if (FileExistUtils.exists(backupPath)) {
                    path = backupPath;
                }
                if (path == null) {
                    if (book.coverUrl != null) {
                        // On a miss, path is reused to hold the URL's path part. It serves only to
                        // drop URLs whose path is null or empty, such as a bare host, before any
                        // request is sent.
                        path = Uri.parse(book.coverUrl).getPath();
                        if (path == null || (path != null && path.equals(""))) {
                            return;
                        }
                    }
                    AppContext.getContext();
                    // A new presenter is made for each miss, and the bundle carries the URL under
                    // the key "url".
                    DownloadPresenter presenter = new DownloadPresenter(downloadHandler,
                            HttpRequestType.DOWNLOAD_IMAGE_HTTP);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", book.coverUrl);
                    presenter.sendRequest(bundle);
                }
            }
        }
        // backup_cover_path
        else if (!StringUtils.isEmpty(book.backupCoverUrl)
            && book.backupCoverUrl.startsWith("http://")) {
            String sdcardpath = sdcardImageDir + StorageUtils.getCacheFileName(book.backupCoverUrl);
            String datapath = dataImageDir + StorageUtils.getCacheFileName(book.backupCoverUrl);
            if (FileExistUtils.exists(datapath)) {
                path = datapath;
            } else if (FileExistUtils.exists(sdcardpath)) {
                path = sdcardpath;
            }
            if (path == null) {
                if (book.backupCoverUrl != null) {
                    path = Uri.parse(book.backupCoverUrl).getPath();
                    if (path == null || (path != null && path.equals(""))) {
                        return;
                    }
                }
                AppContext.getContext();
                DownloadPresenter presenter = new DownloadPresenter(downloadHandler,
                        HttpRequestType.DOWNLOAD_IMAGE_HTTP);
                Bundle bundle = new Bundle();
                bundle.putString("url", book.backupCoverUrl);
                presenter.sendRequest(bundle);
            }

        }
    }

    /**
     * Sets chapter.localPath to the cached file when one is found, or to the URL itself when it is
     * not http. localPath is left unchanged while a download starts, and nothing happens when the
     * URL is empty.
     */
    public static void downloadChapterImage(BookMarkItem chapter) {
        String path = null;
        // history_chapter_catalog
        if (!StringUtils.isEmpty(chapter.url)) {
            // http://
            if (chapter.url.startsWith("http://")) {
                String sdcardpath = sdcardImageDir + StorageUtils.getCacheFileName(chapter.url);
                String datapath = dataImageDir + StorageUtils.getCacheFileName(chapter.url);
                String backupPath = bakImageDir + StorageUtils.getCacheFileName(chapter.url);
                if (FileExistUtils.exists(sdcardpath)) {
                    path = sdcardpath;
                } else if (FileExistUtils.exists(datapath)) {
                    path = datapath;
                } else if (FileExistUtils.exists(backupPath)) {
                    path = backupPath;
                }

                if (path == null) {
                    if (chapter.url != null) {
                        path = Uri.parse(chapter.url).getPath();
                        if (path == null || (path != null && path.equals(""))) {
                            return;
                        }
                    }
                    AppContext.getContext();
                    DownloadPresenter presenter = new DownloadPresenter(downloadHandler,
                            HttpRequestType.DOWNLOAD_IMAGE_HTTP);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", chapter.url);
                    presenter.sendRequest(bundle);
                } else {
                    chapter.localPath = path;
                }
            }
            // /sdcard
            else {
                // The non-http URL is taken as a local path without checking that the file exists.
                chapter.localPath = chapter.url;
            }
        }

    }

    /**
     * Package-private and called from ImageUpdateHandler. It does nothing when AppContext has no
     * context yet.
     */
    static void onDiskImageChanged() {
        Context context = AppContext.getContext();
        if (context != null) {
            Intent mIntent = new Intent("action_localbookshelf_update_imagecom.mirotra.client");
            context.sendBroadcast(mIntent);
        }
    }

    /**
     * Searches the same three directories in sdcard, data, backup order. The last resort is a
     * fixed "0.jpg" in StorageUtils.getImagesDir(), so an uncached http URL can still give that
     * path. A non-http URL is returned only if its file exists, and a null URL gives null.
     */
    public static String getCachedImagePath(String url) {
        String path = null;
        if (url != null) {
            if (url.startsWith("http://")) {
                String sdcardpath = sdcardImageDir + StorageUtils.getCacheFileName(url);
                String datapath = dataImageDir + StorageUtils.getCacheFileName(url);
                String backupPath = bakImageDir + StorageUtils.getCacheFileName(url);
                String defaultPath = StorageUtils.getImagesDir() + "0" + ".jpg";
                if (FileExistUtils.exists(sdcardpath)) {
                    path = sdcardpath;
                } else if (FileExistUtils.exists(datapath)) {
                    path = datapath;
                } else if (FileExistUtils.exists(backupPath)) {
                    path = backupPath;
                } else if (FileExistUtils.exists(defaultPath)) {
                    path = defaultPath;
                }
            } else {
                if (FileExistUtils.exists(url)) {
                    path = url;
                }
            }
        }
        return path;
    }

}
