/*
 * Lists the locally stored reading records in an expandable list with two groups, books and
 * magazines, and lets the user delete entries. notifyChangeDBData is the single path from the
 * database to the screen: it rebuilds the groups lists and the adapter together, so group and
 * child positions reported by the list index straight into groups. The constructor, sendRequest
 * and each delete call it, so the whole list is reloaded after every change. Delete mode is
 * toggled through the static current reference, and a long press opens a context menu whose item
 * leads to a confirmation dialog before deletion.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;

import com.obletec.bplusc.database.BookMarkDbManager;
import com.obletec.bplusc.database.form.BookMarkItem;
import com.obletec.bplusc.reader.ui.mainscreen.BaseView;
import com.obletec.bplusc.reader.ui.mainscreen.ScreenCallback;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.mirotra.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 最近阅读（本地记录）：按图书、杂志分两组。编辑键（mEditButton）进入删除模式，此时点一条即删除；
 * 长按一条确认后删除。返回（退出项）在删除模式中退出删除模式，否则关闭界面。
 */
public final class RecentlyReadPage extends BaseView {
    /**
     * The page most recently constructed; handleDeleteModeClick acts on it, and onDestroy clears
     * it only while it still points at the page being destroyed.
     */
    private static RecentlyReadPage current;

    /** 删除模式 */
    boolean mDelete;

    /** 长按删除的确认框开着 */
    boolean deleteConfirmShowing;

    /** 已退出 */
    boolean mExit;

    /** 关闭后回来时恢复原数据 */
    boolean mRestoreData;

    /** 打开的层数：列表为1，删除模式为2 */
    int mTabCount = 1;

    /** 编辑键，删除模式中不显示 */
    final View mEditButton;

    /** 重画列表 */
    final Handler mRefreshHandler = new Handler(Looper.getMainLooper()) {
        // Any message, whatever its what value, only redraws the visible rows; the handler is
        // bound to the main looper, so messages may be sent from other threads.
        @Override
        public void handleMessage(Message msg) {
            listView.invalidateViews();
        }
    };

    final ScreenCallback screenCallback = new ScreenCallbackAdapter(this);

    private final ExpandableListView listView;

    /**
     * Index 0 holds books and index 1 magazines; each inner list has the same order as the
     * children shown under that group, so a (group, child) pair from the list selects the matching
     * record.
     */
    private final List<List<BookMarkItem>> groups = new ArrayList<List<BookMarkItem>>();

    public RecentlyReadPage(SuperAbstractActivity parent) {
        super(parent, parent);
        current = this;
        LinearLayout layout = new LinearLayout(parent);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button edit = new Button(parent);
        edit.setText(R.string.screens_recent_edit);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDeleteModeClick();
            }
        });
        mEditButton = edit;
        listView = new ExpandableListView(parent);
        listView.setOnGroupClickListener(new GroupClickListener(this));
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView list, View v, int group, int child, long id) {
                // Outside delete mode a child tap does nothing, and returning true always marks
                // the click as consumed.
                if (mDelete) {
                    delete(groups.get(group).get(child));
                }
                return true;
            }
        });
        // Registers the list with the hosting activity so a long press on a row can raise a
        // context menu.
        parent.registerForContextMenu(listView);
        layout.addView(edit);
        // Height 0 with weight 1 gives the list all the vertical space left below the edit button.
        layout.addView(listView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(layout);
        // Fills the list once at construction so records are shown before any sendRequest.
        notifyChangeDBData();
    }

    /** 编辑键：进入或退出删除模式 */
    static void handleDeleteModeClick() {
        RecentlyReadPage page = current;
        if (page == null) {
            return;
        }
        // Each click flips the mode; entering it raises mTabCount from 1 to 2 and hides the edit
        // button, while leaving it here changes neither.
        page.mDelete = !page.mDelete;
        if (page.mDelete) {
            page.mTabCount++;
            page.mEditButton.setVisibility(View.GONE);
        }
    }

    /** 从库中重新读出最近阅读，分组列出 */
    void notifyChangeDBData() {
        // Both groups are recreated on every call, so an empty database still yields two groups,
        // each labelled with a count of 0.
        groups.clear();
        groups.add(new ArrayList<BookMarkItem>());
        groups.add(new ArrayList<BookMarkItem>());
        List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
        List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
        for (BookMarkItem item : BookMarkDbManager.getInstance().queryAll()) {
            // A contentType of exactly "3" files the record under magazines (index 1); any other
            // value, including null, goes under books, since "3".equals(null) is false.
            groups.get("3".equals(item.contentType) ? 1 : 0).add(item);
        }
        int[] names = { R.string.screens_recent_books, R.string.screens_recent_magazines };
        for (int i = 0; i < groups.size(); i++) {
            Map<String, String> group = new HashMap<String, String>();
            // For example, a books group holding three records is labelled with the books string
            // followed by " (3)".
            group.put("name", getContext().getString(names[i]) + " (" + groups.get(i).size() + ")");
            groupData.add(group);
            List<Map<String, String>> children = new ArrayList<Map<String, String>>();
            for (BookMarkItem item : groups.get(i)) {
                Map<String, String> child = new HashMap<String, String>();
                child.put("name", item.contentName);
                child.put("chapter", item.chapterInfo.chapterName);
                children.add(child);
            }
            childData.add(children);
        }
        // A new adapter is set on each reload rather than updating the old one, so the rows always
        // match the freshly rebuilt groups lists; group rows show "name", child rows show the
        // content name over the chapter name.
        listView.setAdapter(new SimpleExpandableListAdapter(getContext(), groupData,
                android.R.layout.simple_expandable_list_item_1, new String[] { "name" }, new int[] { android.R.id.text1 },
                childData, android.R.layout.simple_expandable_list_item_2, new String[] { "name", "chapter" },
                new int[] { android.R.id.text1, android.R.id.text2 }));
    }

    private void delete(BookMarkItem item) {
        // The list is then reloaded from the database rather than edited in place.
        BookMarkDbManager.getInstance().deleteByContentId(item.contentId);
        notifyChangeDBData();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release of the back key is handled, so one press triggers onExit once; the
        // key-down and all other keys go to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            screenCallback.onExit();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        long position = ((ExpandableListView.ExpandableListContextMenuInfo) menuInfo).packedPosition;
        // Group headers get no menu item, so only a long press on a record offers deletion.
        if (ExpandableListView.getPackedPositionType(position) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            menu.add(0, (int) position, 0, R.string.screens_recent_delete);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The record is found again from the packed position in the menu info, which carries both
        // the group and the child index.
        long position = ((ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo()).packedPosition;
        final BookMarkItem mark = groups.get(ExpandableListView.getPackedPositionGroup(position))
                .get(ExpandableListView.getPackedPositionChild(position));
        // Set before the dialog shows and reset by the dismiss listener, which runs whether the
        // user confirms, cancels or backs out.
        deleteConfirmShowing = true;
        new AlertDialog.Builder(getContext()).setMessage(R.string.screens_recent_delete_confirm)
                .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete(mark);
                    }
                }).setNegativeButton(R.string.dialog_cancel, null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        deleteConfirmShowing = false;
                    }
                }).show();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void sendRequest() {
        // Reloads from the local database.
        notifyChangeDBData();
    }

    @Override
    public void onDestroy() {
        // Another page may have replaced current since this one was built; only a matching
        // reference is cleared, so the newer page stays reachable.
        if (current == this) {
            current = null;
        }
        // Removes the BaseView hint views and drops the parent reference.
        clear();
    }
}
