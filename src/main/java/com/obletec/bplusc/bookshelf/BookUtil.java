/*
 * Static helpers for book files: an extension taken from a path, a scan of a reader's notes for
 * one content id, and launching a PDF or Office viewer after checking it is present, with a toast
 * when it is not.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.booknote.BookNote;
import com.obletec.bplusc.reader.pdf.PDFMainActivity;
import com.mirotra.client.R;

import java.io.File;

/**
 * 描述：书的文件：扩展名，用PDF插件或Office阅读器打开，阅读器中是否有这本书的笔记
 */
public final class BookUtil {
    private BookUtil() {
    }

    /** 文件名最后一个点之后的部分，没有时为空串 */
    public static String getFileExtension(String path) {
        // Only the last path segment is examined, so dots in directory names are ignored:
        // "x.tar.gz" gives "gz", while "/a.b/c", "name." and a null path give an empty string.
        String name = path == null ? "" : new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** 阅读器已取到的笔记中是否有这本书的 */
    public static boolean hasLocalNote(BookReader reader, String contentId) {
        if (reader.getNotes() != null) {
            for (Object note : reader.getNotes()) {
                // Entries that are not BookNote are skipped; the first match ends the scan.
                if (note instanceof BookNote && contentId.equals(((BookNote) note).getContentId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** PDF插件已装时打开PDF阅读，否则提示下载插件 */
    public static void openPdf(Context context, String path) {
        if (!PluginUtils.isPdfPluginInstalled()) {
            Toast.makeText(context, R.string.plug_in_pdf_download_toast, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(context, PDFMainActivity.class);
        intent.setData(Uri.fromFile(new File(path)));
        // NEW_TASK lets callers pass a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** 交给Office阅读器（另一个应用）打开，文件路径放在"path"中；未安装时提示 */
    public static void openOffice(Context context, String path) {
        Intent intent = new Intent();
        intent.setClassName("com.ophone.reader.office", "com.ophone.reader.ui.office.OfficeReader");
        intent.putExtra("STARTFROMMAINAPP", true);
        intent.putExtra("path", path);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Resolving the explicit component first avoids starting an activity that does not exist
        // when the other app is not installed.
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            Toast.makeText(context, R.string.reader_views_office_missing, Toast.LENGTH_LONG).show();
            return;
        }
        context.startActivity(intent);
    }
}
