/*
 * Deletes books from the shelf. It shows confirmation dialogs and, on confirm, starts a DeleteTask
 * or BatchDeleteTask on a new thread while a loading dialog is shown. Those tasks and
 * ResetBooksTask finish by sending a message to the DismissHandler, which calls dismissProgress to
 * refresh the folder view and close the dialog. showProgress must run before a task thread starts,
 * so that dismissProgress finds a dialog to close. The loading dialog is held in a static field,
 * so every helper instance shares it.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CustomDialogBuilder;
import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.bookshelf.folder.FolderListener;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.httpservice.request.HttpRequestType;
import com.obletec.bplusc.presenter.DownloadPresenter;
import com.obletec.bplusc.reader.ui.ThemeColors;
import com.mirotra.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架删除管理类
 */
public final class BookshelfDeleteHelper {
    /**
     * Package-visible, so the dialog callbacks and background tasks reach BookshelfManager and
     * resources through it.
     */
    Context context;
    /**
     * May be null; dismissProgress then skips the refresh.
     */
    private FolderListener folderManager;
    /**
     * Static, so isProgressShowing can be queried without an instance; showProgress replaces it
     * and dismissProgress clears it.
     */
    private static LoadingDialog progressDialog = null;

    public BookshelfDeleteHelper(Context context, FolderListener folderManager) {
        super();
        this.context = context;
        this.folderManager = folderManager;
    }

    /** 
     * 删除单个书籍时显示确认Dialog
     */
    public final void showDeleteDialog(final BookshelfItem book) {
        View precessNoticeDialogView = LayoutInflater.from(context).inflate(R.layout.bookstore_dialog, null);
        TextView title = (TextView) precessNoticeDialogView.findViewById(R.id.TitleText);
        title.setTextColor(ThemeColors.getColor(R.color.blue));
        TextView text = (TextView) precessNoticeDialogView.findViewById(R.id.DialogText);
        text.setTextColor(ThemeColors.getColor(R.color.content_text_color));
        RelativeLayout checkboxLayout = (RelativeLayout) precessNoticeDialogView.findViewById(R.id.DialogLinearLayout_checkbox);
        LinearLayout linearLayout = (LinearLayout) precessNoticeDialogView.findViewById(R.id.DialogLinearLayout);
        TextView textView = (TextView) precessNoticeDialogView.findViewById(R.id.DialogText_checkbox);
        textView.setTextColor(ThemeColors.getColor(R.color.cmalertdialog_cancelbtn_text_color));
        final CheckBox checkBox = (CheckBox) precessNoticeDialogView.findViewById(R.id.DialogImage_checkbox);
        text.setText(context.getString(R.string.delete_current_downloading));
        // The checkbox row is shown only for type 4 items, the only type whose deletion uses the
        // checked flag.
        if (book.type == 4) {
            checkboxLayout.setVisibility(View.VISIBLE);
            // 设置linearlayout的外边距
            LinearLayout.LayoutParams linearLayout_Params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout_Params.topMargin = (int) context.getResources()
                    .getDimension(R.dimen.bind_number_padding_bottom);
            linearLayout_Params.bottomMargin = (int) context.getResources()
                    .getDimension(R.dimen.bind_number_padding_bottom);
            linearLayout_Params.leftMargin = (int) context.getResources()
                    .getDimension(R.dimen.content_text_margin_left);
            linearLayout.setLayoutParams(linearLayout_Params);
            // A tap anywhere on the row goes to CheckBoxLayoutClickListener along with the checkbox.
            checkboxLayout.setOnClickListener(new CheckBoxLayoutClickListener(this, checkBox));
        } else {
            checkboxLayout.setVisibility(View.GONE);
        }
        CustomDialogBuilder builder = new CustomDialogBuilder(context,precessNoticeDialogView);
        // The checkbox itself is passed, not its value, so DeleteConfirmRunnable reads it when the
        // user confirms.
        CustomDialogBuilder dialogBuilder = builder.setOnConfirm(new DeleteConfirmRunnable(this, book, checkBox));
        dialogBuilder.getDialog().setCanceledOnTouchOutside(true);

        Window window = dialogBuilder.getDialog().getWindow();
        // The window is stretched to the full screen width, anchored at the bottom, made nearly
        // opaque at 0.95, and dims what lies behind it by 0.25.
        WindowManager.LayoutParams lp = dialogBuilder.getDialog().getWindow().getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        lp.alpha = 0.95F;
        lp.dimAmount = 0.25F;
        lp.width = dm.widthPixels; // 设置宽度
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle); // 设置窗口弹出动画
        dialogBuilder.getDialog().getWindow().setAttributes(lp);
        dialogBuilder.getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialogBuilder.show();
    }


    /**
     * 批量删除书籍时，显示确认Dialog
     */
    public final void showDeleteListDialog(final List books, String message) {
        View precessNoticeDialogView = LayoutInflater.from(context).inflate(R.layout.bookstore_dialog, null);
        TextView text = (TextView) precessNoticeDialogView.findViewById(R.id.DialogText);
        text.setTextColor(ThemeColors.getColor(R.color.content_text_color));
        RelativeLayout checkboxLayout = (RelativeLayout) precessNoticeDialogView.findViewById(R.id.DialogLinearLayout_checkbox);
        LinearLayout linearLayout = (LinearLayout) precessNoticeDialogView.findViewById(R.id.DialogLinearLayout);
        TextView textView = (TextView) precessNoticeDialogView.findViewById(R.id.DialogText_checkbox);
        textView.setTextColor(ThemeColors.getColor(R.color.cmalertdialog_cancelbtn_text_color));
        final CheckBox checkBox = (CheckBox) precessNoticeDialogView.findViewById(R.id.DialogImage_checkbox);
        text.setText(message);
        // Set when at least one item is type 4; the scan stops at the first one. For items of
        // types 2, 4, 3 it stops at the second item.
        boolean isEbookable = false;
        int size = books.size();
        for (int i = 0; i < size; i++) {
            if (((BookshelfItem) books.get(i)).type == 4) {
                isEbookable = true;
                break;
            }
        }
        if (isEbookable) {
            checkboxLayout.setVisibility(View.VISIBLE);
            // 设置linearlayout的外边距
            LinearLayout.LayoutParams linearLayout_Params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout_Params.topMargin = (int) context.getResources()
                    .getDimension(R.dimen.bind_number_padding_bottom);
            linearLayout_Params.bottomMargin = (int) context.getResources()
                    .getDimension(R.dimen.bind_number_padding_bottom);
            linearLayout_Params.leftMargin = (int) context.getResources()
                    .getDimension(R.dimen.content_text_margin_left);
            linearLayout.setLayoutParams(linearLayout_Params);
        } else {
            checkboxLayout.setVisibility(View.GONE);
        }

        // Attached whatever the row's visibility; a hidden row gets no taps, so the checkbox then
        // stays unchanged.
        checkboxLayout.setOnClickListener(new CheckBoxLayoutClickListener(this,checkBox));
        
        CustomDialogBuilder builder = new CustomDialogBuilder(context,precessNoticeDialogView);
        CustomDialogBuilder dialogBuilder = builder.setOnConfirm(new BatchDeleteConfirmRunnable(this, books, checkBox));
        // Unlike the single-item dialog, no window width, gravity or animation is set here.
        dialogBuilder.getDialog().setCanceledOnTouchOutside(true);
        dialogBuilder.show();
    }

    /**
     * 批量删除
     * @param books 删除列表
     * @param isChecked 是否勾选了复选框
     */
    public final void deleteBooks(List books, boolean isChecked) {
        // A null list returns before any loading dialog is shown. An empty list still shows it,
        // and the task then dismisses it at once.
        if (books == null) {
            return;
        }

        showProgress();

        // Only types 2 and 3 are reported to BookShelfSyncer, by content id: for items of types 1,
        // 2, 3, 4 the list holds the second and third ids. This call runs on the caller's thread
        // before the worker starts.
        ArrayList bIds = new ArrayList();
        int size = books.size();
        for (int i = 0; i < size; i++) {
            BookshelfItem book = (BookshelfItem) books.get(i);
            if (book.type == 2
                    || book.type == 3) {
                bIds.add(book.record.contentId);
            }
        }

        BookShelfSyncer syncer = new BookShelfSyncer(context);
        syncer.deleteBooks(bIds);

        // Local records are removed off the caller's thread; the task ends by messaging the
        // handler.
        Thread t = new Thread(new BatchDeleteTask(this, books, isChecked));

        t.start();
    }

    /**
     * Same progress-then-thread pattern as deleteBooks, but ResetBooksTask only clears each item's
     * folder name.
     */
    public final void resetBooks(List books) {
        if (books == null) {
            return;
        }

        showProgress();
        Thread t = new Thread(new ResetBooksTask(this, books));
        t.start();
    }



    /**
     * Refreshes the folder view before closing. It also nulls the static reference, so
     * isProgressShowing reports false and the next showProgress starts fresh.
     */
    final void dismissProgress() {
        if (folderManager != null)
        	folderManager.refresh();

        if (progressDialog != null) {
        	progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * True only while a loading dialog exists and is showing.
     */
    public static boolean isProgressShowing() {
        return (progressDialog != null && progressDialog.isShowing());
    }

    /**
     * Asks the download layer to delete the download, passing the record's url and the record
     * itself under the keys url and downloadData.
     */
    void deleteDownload(BookRecord bookRecord) {
        DownloadPresenter presenter = new DownloadPresenter(null, HttpRequestType.DOWNLOAD_DELETE);
        
        Bundle param = new Bundle();
        param.putString("url", bookRecord.url);
        param.putSerializable("downloadData", bookRecord);
            presenter.sendRequest(param);
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs this helper; messages from the worker threads are handled there.
     */
    Handler handler = new DismissHandler(this);

    /**
     * Each call creates a new LoadingDialog and overwrites the static field.
     */
    final void showProgress() {
    	progressDialog = new LoadingDialog(context);
    	progressDialog.show();
    }
    
}
