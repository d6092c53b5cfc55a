/*
 * Shows a confirm dialog for a book record and, on OK, starts its download through
 * DownloadContentController. The record travels in the fragment arguments from newInstance to
 * onCreateDialog, so the dialog has to be created through newInstance.
 */
package com.obletec.bplusc.bookshelf.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.mirotra.client.R;

import java.util.ArrayList;

/**
 * 描述：预置书读到已下载部分的尽头时，询问是否下载全本；确定后下载这本书
 */
public class PresetBookDialog extends DialogFragment {
    private static final String KEY_RECORD = "record";

    /**
     * Fragment arguments survive re-creation of the fragment, so the record is still there when
     * the dialog is rebuilt.
     */
    public static PresetBookDialog newInstance(BookRecord record) {
        PresetBookDialog dialog = new PresetBookDialog();
        Bundle args = new Bundle();
        args.putSerializable(KEY_RECORD, record);
        dialog.setArguments(args);
        return dialog;
    }

    public void showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Precondition: the argument set in newInstance; the OK handler reads the record's fields.
        final BookRecord record = (BookRecord) getArguments().getSerializable(KEY_RECORD);
        // Cancel has no listener, but the button still closes the dialog, as AlertDialog buttons
        // do.
        return new AlertDialog.Builder(getActivity()).setMessage(R.string.reader_views_preset_download)
            .setNegativeButton(R.string.button_cancel, null)
            .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                // The download request is one bundle: a one-item list of records under datas, plus
                // the cover URL, the content type and DownloadType 1.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ArrayList<BookRecord> datas = new ArrayList<BookRecord>();
                    datas.add(record);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("datas", datas);
                    bundle.putString("imageUrl", record.coverUrl);
                    bundle.putString("contentType", record.contentType);
                    bundle.putInt("DownloadType", 1);
                    DownloadContentController.getInstance(getActivity()).startDownload(bundle);
                }
            }).create();
    }
}
