/*
 * Activity that lists download-table rows ordered by _id and opens finished ones in a reader.
 * onCreate builds the list view once. onResume queries the table again each time the screen
 * returns and rebuilds the adapter, so the records field and the shown rows keep the same order
 * and index. A click maps its position to that record, and open picks the local reader for
 * imported files or the online reader otherwise.
 */
package com.obletec.bplusc.downloadmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.DownloadDb;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.mirotra.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：下载管理：下载表中的内容及其状态，最近的在前；点已下载完的内容打开阅读（本地文件用本地阅读器）
 */
public class DownloadFileList extends CMActivity {
    /**
     * Indexed by status ordinal, so it must follow the DownloadStatus order; a record's status
     * must be 0 to 5.
     */
    private static final int[] STATUS_TEXT = { R.string.downloading_status_waiting, R.string.download_stop,
            R.string.downloading, R.string.downloaded, R.string.download_resources_error,
            R.string.download_notenough_space };

    List<BookRecord> records;

    private ListView mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_simple_page_layout);
        setTitleBarText(getString(R.string.download_manage));
        mList = new ListView(this);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes records directly, because the adapter rows are built from
                // that same list in order.
                open(records.get(position));
            }
        });
        ((FrameLayout) findViewById(R.id.simple_page_content_frameLayout)).addView(mList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        records = DownloadDb.getInstance().query(null, null, "_id", true);
        ArrayList<String> rows = new ArrayList<String>();
        for (BookRecord record : records) {
            // Each row shows the content name, two spaces, then the status text.
            rows.add(record.contentName + "  " + getString(STATUS_TEXT[record.status]));
        }
        mList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    final void open(BookRecord record) {
        // Only finished downloads open; taps on other rows do nothing.
        if (record.status != DownloadStatus.DOWNLOAD_FINISH.ordinal()) {
            return;
        }
        Intent intent;
        // A content id that begins with Local marks an imported file, which is opened by path; any
        // other id is opened by content id.
        if (record.contentId != null && record.contentId.startsWith("Local")) {
            intent = new Intent(this, LocalBookReader.class);
            intent.putExtra(LocalBookReader.KEY_FROM, LocalBookReader.ACTION_LOCAL_FILE_IMPORT);
            intent.putExtra(LocalBookReader.KEY_FILE_PATH, record.filePath);
        }
        else {
            intent = new Intent(this, BookReader.class);
            intent.putExtra("CONTENT_ID_TAG", record.contentId);
        }
        startActivity(intent);
    }
}
