/*
 * One page of the main screen, driven by its host rather than by its own lifecycle. The host
 * relays each of the callbacks below to the page.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import java.util.HashMap;

/**
 * 描述：界面中的一页：界面的生命周期、界面结果和上下文菜单转给它，它自己发出数据请求
 */
public interface MainScreenPage {
    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);

    boolean onContextItemSelected(MenuItem item);

    void setResumed(boolean resumed);

    void sendRequest();

    /**
     * Takes a raw HashMap, so its keys and value types are not checked at compile time.
     */
    void updatePageVariables(HashMap variables);

    void savePageVariables();
}
