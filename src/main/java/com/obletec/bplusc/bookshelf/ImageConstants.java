/*
 * Finds where a book's cover image lives on disk and turns it into a Drawable or Bitmap for the
 * bookshelf, falling back to placeholder artwork chosen by file format. getCoverPath looks for a
 * file named after the cover URL in three fixed cache directories, or takes a local path as is,
 * and its result can be passed to getCoverDrawable or getDefaultBitmap along with the book's
 * extension. All three drawing methods map the extension to a placeholder resource with the same
 * chain of cases, and the office formats are matched in pairs against
 * FileExtensions.officeExtensions. The only state is the static directory strings.
 */
package com.obletec.bplusc.bookshelf;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.reader.ui.ThemeColors;
import com.obletec.bplusc.util.FileExistUtils;
import com.obletec.bplusc.util.StorageUtils;
import com.obletec.bplusc.util.StringUtils;
import com.mirotra.client.R;

public final class ImageConstants {
    /**
     * Public and not final, so other code can reassign it; every lookup reads the current value at
     * call time. ImageNameUtils keeps its own copy of these three directories, and the copies must
     * agree or the two classes will look at different files.
     */
    public static String sdcardImageDir = "/sdcard/com.mirotra.client/.Images/";

    private static String dataImageDir = "/data/data/com.mirotra.client/com.mirotra.client/.Images/";

    private static String bakImageDir = "/data/data/com.mirotra.client/bak_image/";

    /**
     * Returns the path of an existing cover file, or null. A non-empty coverUrl always wins, even
     * when its file is missing, and backupCoverUrl is consulted only when coverUrl is empty. For
     * example, an http coverUrl with no cached file returns null even if the backup image is on
     * disk.
     */
    public static String getCoverPath(BookRecord book) {
        String coverPath = null;

        if (!StringUtils.isEmpty(book.coverUrl)) {
            // http://
            if (book.coverUrl.startsWith("http://")) {
                // The same cache file name goes under each directory, so a downloaded image is
                // found whichever directory it was saved to.
                String sdcardpath = sdcardImageDir + StorageUtils.getCacheFileName(book.coverUrl);
                String datapath = dataImageDir + StorageUtils.getCacheFileName(book.coverUrl);
                String backupPath = bakImageDir + StorageUtils.getCacheFileName(book.coverUrl);
                // The first match wins: the sdcard directory is tried first, then the data
                // directory, then the backup directory.
                if (FileExistUtils.exists(sdcardpath)) {
                    coverPath = sdcardpath;
                } else if (FileExistUtils.exists(datapath)) {
                    coverPath = datapath;
                } else if (FileExistUtils.exists(backupPath)) {
                    coverPath = backupPath;
                }
            }
            // /sdcard
            else {
                if (FileExistUtils.exists(book.coverUrl)) {
                    coverPath = book.coverUrl;
                }
            }
        }
        // backup_cover_path
        else if (!StringUtils.isEmpty(book.backupCoverUrl)) {
            // For the backup URL only two directories are searched, the data directory before the
            // sdcard one, and bakImageDir is not checked.
            if (book.backupCoverUrl.startsWith("http://")) {
                String sdcardpath = sdcardImageDir + StorageUtils.getCacheFileName(book.backupCoverUrl);
                String datapath = dataImageDir + StorageUtils.getCacheFileName(book.backupCoverUrl);
                if (FileExistUtils.exists(datapath)) {
                    coverPath = datapath;
                } else if (FileExistUtils.exists(sdcardpath)) {
                    coverPath = sdcardpath;
                }
            } else {
                if (FileExistUtils.exists(book.backupCoverUrl)) {
                    coverPath = book.backupCoverUrl;
                }
            }
        }

        // Null when the book has no URL at all or when no candidate file exists.
        return coverPath;
    }

    /**
     * 根据文件格式获得默认封面图 Drawable
     */
    private static Drawable getDefaultDrawable(String extension) {
        Drawable defaultDrawable = null;
        // The comparisons ignore case, so "TXT" and "txt" get the same placeholder. A null
        // extension matches no case, because equalsIgnoreCase(null) is false, and it falls through
        // to the last branch.
        if ("txt".equalsIgnoreCase(extension)) {
            defaultDrawable = ThemeColors.getDrawable(R.drawable.bookshelf_defaultbook_txt);
        } else if ("epub".equalsIgnoreCase(extension)) {
            defaultDrawable = ThemeColors.getDrawable(R.drawable.bookshelf_defaultbook_epub);
        } else if ("umd".equalsIgnoreCase(extension)) {
            defaultDrawable = ThemeColors.getDrawable(R.drawable.bookshelf_defaultbook_umd);
        } else if ("pdf".equalsIgnoreCase(extension)) {
            defaultDrawable = ThemeColors.getDrawable(R.drawable.bookshelf_defaultbook_pdf);
        } else if (FileExtensions.officeExtensions[0].equalsIgnoreCase(extension)
                || FileExtensions.officeExtensions[1].equalsIgnoreCase(extension)) {
            // Entries 0 and 1 of officeExtensions share the word placeholder, 2 and 3 the ppt one,
            // and 4 and 5 the excel one. An extension that matches nothing earlier is checked
            // against all six, so the array needs at least six entries.
            defaultDrawable = ThemeColors.getDrawable(R.drawable.bookshelf_defaultbook_word);
        } else if (FileExtensions.officeExtensions[2].equalsIgnoreCase(extension)
                || FileExtensions.officeExtensions[3].equalsIgnoreCase(extension)) {
            defaultDrawable = ThemeColors.getDrawable(R.drawable.bookshelf_defaultbook_ppt);
        } else if (FileExtensions.officeExtensions[4].equalsIgnoreCase(extension)
                || FileExtensions.officeExtensions[5].equalsIgnoreCase(extension)) {
            defaultDrawable = ThemeColors.getDrawable(R.drawable.bookshelf_defaultbook_excel);
        } else {
            // Used for any extension outside the known formats.
            defaultDrawable = ThemeColors.getDrawable("");
        }
        return defaultDrawable;
    }

    /**
     * 根据文件格式和封面路径，获得封面图 Drawable
     */
    public static Drawable getCoverDrawable(String extension, String coverPath) {
        Drawable cover = null;
        // A null or empty coverPath skips loading and goes straight to the placeholder.
        if (!StringUtils.isEmpty(coverPath)) {
            if ("txt".equalsIgnoreCase(extension)) {
                // This uses the same extension-to-resource mapping as getDefaultDrawable, but
                // coverPath is passed together with the placeholder resource.
                cover = ThemeColors.getDrawable(R.drawable.bookshelf_defaultbook_txt, coverPath);
            } else if ("epub".equalsIgnoreCase(extension)) {
                cover = ThemeColors.getDrawable(R.drawable.bookshelf_defaultbook_epub, coverPath);
            } else if ("umd".equalsIgnoreCase(extension)) {
                cover = ThemeColors.getDrawable(R.drawable.bookshelf_defaultbook_umd, coverPath);
            } else if ("pdf".equalsIgnoreCase(extension)) {
                cover = ThemeColors.getDrawable(R.drawable.bookshelf_defaultbook_pdf, coverPath);
            } else if (FileExtensions.officeExtensions[0].equalsIgnoreCase(extension)
                || FileExtensions.officeExtensions[1].equalsIgnoreCase(extension)) {
                cover = ThemeColors.getDrawable(R.drawable.bookshelf_defaultbook_word, coverPath);
            } else if (FileExtensions.officeExtensions[2].equalsIgnoreCase(extension)
                || FileExtensions.officeExtensions[3].equalsIgnoreCase(extension)) {
                cover = ThemeColors.getDrawable(R.drawable.bookshelf_defaultbook_ppt, coverPath);
            } else if (FileExtensions.officeExtensions[4].equalsIgnoreCase(extension)
                || FileExtensions.officeExtensions[5].equalsIgnoreCase(extension)) {
                cover = ThemeColors.getDrawable(R.drawable.bookshelf_defaultbook_excel, coverPath);
            } else {
                // For an unknown format only the path is passed, with no placeholder resource.
                cover = ThemeColors.getDrawable(coverPath);
            }
            // 封面图获取失败后，改用默认封面图
            if (null == cover) {
                // If loading the cover gives null, the plain placeholder is used. The method then
                // returns null only when ThemeColors also gives null for that placeholder.
                cover = getDefaultDrawable(extension);
            }
        } else {
            cover = getDefaultDrawable(extension);
        }
        return cover;
    }

    /**
     * Bitmap counterpart of getCoverDrawable, using the same extension mapping. It does not check
     * coverPath for null or empty and does not retry when the result is null, so the caller gets
     * whatever ThemeColors.getBitmap returns.
     */
    public static Bitmap getDefaultBitmap(String extension, String coverPath) {
        Bitmap cover = null;
        if ("txt".equalsIgnoreCase(extension)) {
            cover = ThemeColors.getBitmap(R.drawable.bookshelf_defaultbook_txt, coverPath);
        } else if ("epub".equalsIgnoreCase(extension)) {
            cover = ThemeColors.getBitmap(R.drawable.bookshelf_defaultbook_epub, coverPath);
        } else if ("umd".equalsIgnoreCase(extension)) {
            cover = ThemeColors.getBitmap(R.drawable.bookshelf_defaultbook_umd, coverPath);
        } else if ("pdf".equalsIgnoreCase(extension)) {
            cover = ThemeColors.getBitmap(R.drawable.bookshelf_defaultbook_pdf, coverPath);
        } else if (FileExtensions.officeExtensions[0].equalsIgnoreCase(extension)
            || FileExtensions.officeExtensions[1].equalsIgnoreCase(extension)) {
            cover = ThemeColors.getBitmap(R.drawable.bookshelf_defaultbook_word, coverPath);
        } else if (FileExtensions.officeExtensions[2].equalsIgnoreCase(extension)
            || FileExtensions.officeExtensions[3].equalsIgnoreCase(extension)) {
            cover = ThemeColors.getBitmap(R.drawable.bookshelf_defaultbook_ppt, coverPath);
        } else if (FileExtensions.officeExtensions[4].equalsIgnoreCase(extension)
            || FileExtensions.officeExtensions[5].equalsIgnoreCase(extension)) {
            cover = ThemeColors.getBitmap(R.drawable.bookshelf_defaultbook_excel, coverPath);
        } else {
            // For an unknown extension only coverPath is passed.
            cover = ThemeColors.getBitmap(coverPath);
        }
        return cover;
    }
}
