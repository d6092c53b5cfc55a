/*
 * Keeps chapter images in a local image cache and points HTML image elements at those files. The
 * constructor makes sure a default image file exists and publishes its path to HtmlViewer.
 * loadImages walks each img of a parsed document and derives a cache path from the chapter and the
 * source URL. It then either asks the reader to fetch missing images (partial download) or copies
 * them from the online package, and fills in absent width and height from the file. The Context
 * passed in must be a BookReader, since loadImages casts it.
 */
package com.obletec.bplusc.reader.book;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obletec.bplusc.bookpackage.OnlinePackage;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.ImageUtil;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtils;
import com.mirotra.client.R;
import com.neusoft.html.HtmlDocumentRsp;
import com.neusoft.html.HtmlViewer;
import com.neusoft.html.elements.presentation.HtmlImg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public final class HtmlImageLoader {
    private String cacheDir;
    public String defaultImagePath;
    private Context context;

    public HtmlImageLoader(Context context) {
        this.cacheDir = "";
        this.defaultImagePath = "";
        this.context = context;
        String cacheDir = StorageUtils.getImagesDir();
        this.cacheDir = cacheDir;
        // The default image is the cache directory plus default.jpg; it is written only when the
        // file is missing, so later instances reuse it.
        String defaultPath = new StringBuilder(String.valueOf(this.cacheDir)).append("default.jpg").toString();
        this.defaultImagePath = defaultPath;
        File f = new File(defaultPath);
        if (!f.exists()) {
            saveBitmap(ErrorMessages.getScreenWidth() < 480 ? ImageUtil.loadBitmap(R.drawable.compose_default_image, 2) : ImageUtil.loadBitmap(R.drawable.compose_default_image, 1), this.defaultImagePath);
        }
        // This is a static field shared by every HtmlViewer, so the most recently constructed
        // loader sets the default path.
        HtmlViewer.DefaultImagePath = this.defaultImagePath;
    }

    @SuppressWarnings("unchecked")
    public final void loadImages(String chapterId, String url, HtmlDocumentRsp rsp, boolean isPartDownload, OnlinePackage onlinePackage) {
        // A response without an image list leaves the document unchanged.
        if (rsp.mImageList != null) {
            for (HtmlImg img : (List<HtmlImg>) rsp.mImageList) {
                String imageURL = img.attr("src");
                String filePath = "";
                if (imageURL != null) {
                    // The computed path is stored on the element as filepath so rendering can find
                    // the cached file; a null src leaves filePath empty and sets no attribute.
                    filePath = buildImagePath(this.cacheDir, chapterId, imageURL, isPartDownload);
                    img.attr("filepath", filePath);
                }
                // In partial download mode nothing is copied here; a missing file is passed to the
                // reader's loadUrlOnce, and a true result is only logged.
                if (isPartDownload) {
                    if (!new File(filePath).exists() && ((BookReader) this.context).loadUrlOnce(imageURL)) {
                        Logger.log("", new StringBuilder("zxc fetchImageFromPortal() chapterId = + ").append(chapterId).append(" imageURL =").append(imageURL).toString());
                    }
                } else {
                    if (imageURL == null) {
                        continue;
                    }
                    String width = img.attr("width");
                    String height = img.attr("height");
                    File imageFile = new File(buildImagePath(this.cacheDir, chapterId, imageURL, isPartDownload));
                    // The reader is told through onImageMissing first. The bytes come from the
                    // online package at url plus the src, and nothing is written when the package
                    // is null or returns null.
                    if (!imageFile.exists()) {
                        ((BookReader) this.context).onImageMissing();
                        FileOutputStream fos = null;
                        try {
                            byte[] imageData = null;
                            if (onlinePackage != null) {
                                imageData = onlinePackage.readBytes(new StringBuilder(String.valueOf(url)).append(imageURL).toString());
                            }
                            if (imageData != null) {
                                // Passing false opens the file for overwrite rather than append.
                                fos = new FileOutputStream(imageFile, false);
                                fos.write(imageData);
                                fos.flush();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failed read or write deletes the file, so a partial image is not
                            // treated as cached later, where the exists check would skip it.
                            imageFile.delete();
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e3) {
                                    e3.printStackTrace();
                                }
                            }
                        }
                    }
                    // 缺少宽高时从图片文件读取尺寸
                    if (width == null || height == null) {
                        // inJustDecodeBounds reads only the image size without allocating pixels;
                        // any width or height attribute already present is kept.
                        BitmapFactory.Options frameOptions = new BitmapFactory.Options();
                        frameOptions.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(filePath, frameOptions);
                        if (width == null) {
                            img.attr("width", "" + frameOptions.outWidth);
                        }
                        if (height == null) {
                            img.attr("height", "" + frameOptions.outHeight);
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the bitmap as PNG, which is lossless, so the quality of 100 has no effect. Returns
     * false and deletes the file if compression fails or throws, so the constructor's exists check
     * tries again on the next instance.
     */
    private static boolean saveBitmap(Bitmap image, String filePath) {
        boolean result = false;
        Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(filePath);
            if (image.compress(format, 100, outputStream)) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        if (!result) {
            new File(filePath).delete();
        }
        return result;
    }

    @SuppressLint({"DefaultLocale"})
    private static String buildImagePath(String cacheDir, String chapterId, String imageURL, boolean isPartDownload) {
        String suffix = null;
        // The suffix is everything from the last dot of the URL, dot included, or .jpg when there
        // is no dot; for example, "pics/a.png" gives ".png".
        int pos = imageURL.lastIndexOf(".");
        if (pos >= 0) {
            suffix = imageURL.substring(pos);
        }
        if (suffix == null) {
            suffix = ".jpg";
        }
        // Partial downloads name the file by URL hash alone, so one URL maps to one file across
        // chapters. Otherwise the chapter id comes first: chapter "c1" with hash 12345 gives
        // "c112345.png". A negative hash keeps its minus sign.
        if (isPartDownload) {
            return new StringBuilder(String.valueOf(cacheDir)).append(imageURL.hashCode()).append(suffix).toString();
        }
        return new StringBuilder(String.valueOf(cacheDir)).append(chapterId).append(imageURL.hashCode()).append(suffix).toString();
    }
}
