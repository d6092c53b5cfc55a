/*
 * Shows either MnPaperReader's main toolbar or another panel, such as the reading panel, in one
 * popup window anchored at the bottom of the page container. Switching swaps the content view
 * instead of opening a second window.
 */
package com.obletec.bplusc.reader.paper;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obletec.bplusc.reader.ToolbarButton;

/**
 * 版面下方的菜单: 弹出窗口中显示主菜单(工具栏)或朗读面板, 同一时刻只显示其一.
 */
final class PaperMenuManager {
    final MnPaperReader reader;

    final PopupWindow menuPopup;

    PaperMenuManager(MnPaperReader reader) {
        this.reader = reader;
        menuPopup = new PopupWindow(reader);
        menuPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Colour 0 makes the popup background fully transparent.
        menuPopup.setBackgroundDrawable(new ColorDrawable(0));
    }

    /** 主菜单是否正在显示 */
    final boolean isMenuShown() {
        return menuPopup.isShowing() && menuPopup.getContentView() == reader.toolbar;
    }

    final void showMenu() {
        show(reader.toolbar);
    }

    final void hideMenu() {
        menuPopup.dismiss();
    }

    /**
     * TTSFINISHBUTTON时离开menu(正显示它时关闭弹出窗口), 其余按钮时换成显示menu.
     */
    final void switchMenu(View menu, ToolbarButton button) {
        // Any other button shows menu. The finish button closes the popup only when menu is the
        // one showing, leaving another panel open.
        if (button != ToolbarButton.TTSFINISHBUTTON) {
            show(menu);
        }
        else if (menuPopup.isShowing() && menuPopup.getContentView() == menu) {
            menuPopup.dismiss();
        }
    }

    private void show(View menu) {
        // Dismissing before changing the content lets the window be shown again at the bottom with
        // the new view.
        menuPopup.dismiss();
        menuPopup.setContentView(menu);
        menuPopup.showAtLocation(reader.pageContainer, Gravity.BOTTOM, 0, 0);
    }
}
