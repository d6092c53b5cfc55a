/*
 * Import screen for local book files. onCreate sets up a multi-choice list, then a background
 * thread scans external storage and posts the results to the UI thread. There, show fills the list
 * and re-ticks any paths already in the static selection set. onItemClick mirrors each tick into
 * that set, and the import button inserts one finished download row per selected file, broadcasts
 * a shelf update and closes. Because the selection is static, it survives leaving and reopening
 * this screen until an import succeeds or resetSelection is called.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.DownloadDb;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.mirotra.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 本地导入：列出外部存储上还不在书架的txt、epub、umd、pdf文件，选中的导入书架（下载表中一条本地文件的记录：
 * 路径、格式为内容类型、文件名为书名）。选择在本次运行中保留，退出应用时清空。
 */
public class LocalFileActivity extends CMActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String[] FORMATS = { "txt", "epub", "umd", "pdf" };

    /** 扫描的目录层数 */
    private static final int MAX_DEPTH = 5;

    /** 选中的文件路径 */
    private static final Set<String> selection = new HashSet<String>();

    private final List<File> files = new ArrayList<File>();

    private ListView list;

    public static void resetSelection() {
        selection.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_list);
        setTitleBarText(R.string.menu_local_import);
        list = (ListView) findViewById(R.id.screens_list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setOnItemClickListener(this);
        final TextView empty = (TextView) findViewById(R.id.screens_list_empty);
        // The scanning text shows until the scan finishes. After that, the same view shows the
        // none-found text whenever the list is empty.
        empty.setText(R.string.screens_local_scanning);
        list.setEmptyView(empty);
        Button button = (Button) findViewById(R.id.screens_list_button);
        button.setText(R.string.screens_local_import);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<File> found = new ArrayList<File>();
                // The scan reads the file system and queries the database for each candidate file,
                // so it runs off the UI thread; only show runs on the UI thread.
                scan(Environment.getExternalStorageDirectory(), 0, found);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show(found);
                        empty.setText(R.string.screens_local_none);
                    }
                });
            }
        }).start();
    }

    /** dir下（不进隐藏目录）格式相符、还不在书架的文件 */
    private static void scan(File dir, int depth, List<File> found) {
        // A null dir, or one whose listFiles returns null, yields nothing.
        File[] children = dir == null ? null : dir.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            File file = children[i];
            // Hidden files and folders, whose names start with a dot, are skipped.
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                // scan runs with depth 0 at the storage root and up to 5. Folders met during a
                // depth-5 scan are not entered, so files sit at most six path levels below the
                // root.
                if (depth < MAX_DEPTH) {
                    scan(file, depth + 1, found);
                }
            }
            else if (formatOf(file) != null && file.length() > 0
                    && !DownloadDb.getInstance().exists("path=?", new String[] { file.getPath() })) {
                found.add(file);
            }
        }
    }

    private static String formatOf(File file) {
        // Locale.US keeps the lower-casing the same on any device language, so "Book.PDF" gives
        // "pdf".
        String name = file.getName().toLowerCase(Locale.US);
        for (String format : FORMATS) {
            if (name.endsWith("." + format)) {
                return format;
            }
        }
        return null;
    }

    private void show(List<File> found) {
        // show runs once after the scan, so files is filled only once per activity.
        files.addAll(found);
        ArrayList<String> names = new ArrayList<String>();
        for (File file : files) {
            names.add(file.getName());
        }
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < files.size(); i++) {
            // Positions line up because names was built from files in the same order.
            list.setItemChecked(i, selection.contains(files.get(i).getPath()));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = files.get(position).getPath();
        // The list has already toggled the item when this runs, so isItemChecked gives the new
        // state.
        if (list.isItemChecked(position)) {
            selection.add(path);
        }
        else {
            selection.remove(path);
        }
    }

    /** 导入选中的文件 */
    @Override
    public void onClick(View v) {
        int count = 0;
        for (File file : files) {
            if (!selection.contains(file.getPath())) {
                continue;
            }
            String name = file.getName();
            BookRecord record = new BookRecord();
            // The content id is "Local" followed by the path's hash code, which can be negative,
            // such as "Local-12345".
            record.contentId = "Local" + file.getPath().hashCode();
            // The content type is the extension, which typeOf reads through isLocalFormat as a
            // local file (type 4).
            record.contentType = formatOf(file);
            // The name always contains a dot here, because formatOf matched an extension.
            record.contentName = name.substring(0, name.lastIndexOf('.'));
            record.title = record.contentName;
            record.filePath = file.getPath();
            record.totalSize = String.valueOf(file.length());
            // A length above Integer.MAX_VALUE wraps when cast to int.
            record.downloadedSize = (int) file.length();
            record.status = DownloadStatus.DOWNLOAD_FINISH.ordinal();
            record.updateOrder = System.currentTimeMillis();
            DownloadDb.getInstance().insert(record);
            count++;
        }
        // With nothing selected, the screen stays open and shows a prompt.
        if (count == 0) {
            Toast.makeText(this, R.string.screens_local_choose, Toast.LENGTH_SHORT).show();
            return;
        }
        // The selection is cleared only after at least one file was imported.
        selection.clear();
        // The broadcast tells listeners that the local shelf data changed.
        sendBroadcast(new Intent("action_localbookmark_update_datacom.mirotra.client"));
        Toast.makeText(this, getString(R.string.screens_local_imported, count), Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }
}
