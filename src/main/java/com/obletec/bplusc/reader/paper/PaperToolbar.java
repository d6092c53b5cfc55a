/*
 * Builds the paper's bottom menu from a layout: each of four buttons is tagged with its
 * ToolbarButton, and clicks are forwarded with that tag to reader.toolbarListener. A frame above
 * the buttons holds at most one panel view at a time. currentButton records which button that
 * panel belongs to. dismiss clears the panel first and then asks reader.menuManager to hide the
 * menu.
 */
package com.obletec.bplusc.reader.paper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obletec.bplusc.reader.ToolbarButton;
import com.mirotra.client.R;

/**
 * 报纸的主菜单: 字号、分享、评论、朗读四个按钮, 按钮上方的面板区显示所选按钮的面板(如字号条).
 * 按钮的点击交给阅读界面的工具栏监听.
 */
final class PaperToolbar extends LinearLayout implements View.OnClickListener {
    final MnPaperReader reader;

    private final FrameLayout panel;

    private ToolbarButton currentButton;

    PaperToolbar(MnPaperReader reader) {
        super(reader);
        this.reader = reader;
        setOrientation(VERTICAL);
        LayoutInflater.from(reader).inflate(R.layout.paper_toolbar, this);
        panel = (FrameLayout) findViewById(R.id.paper_toolbar_panel);
        setButton(R.id.paper_toolbar_fontsize, ToolbarButton.FONTSIZE);
        setButton(R.id.paper_toolbar_share, ToolbarButton.SHAREBUTTON);
        setButton(R.id.paper_toolbar_comment, ToolbarButton.COMMENTBUTTON);
        setButton(R.id.paper_toolbar_tts, ToolbarButton.TTSBUTTON);
    }

    private void setButton(int id, ToolbarButton button) {
        View view = findViewById(id);
        // The tag is how onClick tells the buttons apart, since all four share this listener.
        view.setTag(button);
        view.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        reader.toolbarListener.onButtonClick((ToolbarButton) v.getTag());
    }

    /** 面板区显示view(为null时收起), button记为当前按钮 */
    final void showPanel(View view, ToolbarButton button) {
        // Set even when view is null, so after dismiss the current button is null.
        currentButton = button;
        // Clearing first keeps the frame to a single panel.
        panel.removeAllViews();
        if (view != null) {
            // A View can have only one parent, and addView throws if the view is still attached
            // elsewhere, so it is detached first.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            panel.addView(view);
        }
        // GONE rather than INVISIBLE when empty, and isShowing reads exactly this visibility.
        panel.setVisibility(view == null ? GONE : VISIBLE);
    }

    /** 面板是否显示 */
    final boolean isShowing() {
        return panel.getVisibility() == VISIBLE;
    }

    final ToolbarButton getCurrentButton() {
        return currentButton;
    }

    /** 收起面板并关闭菜单 */
    final void dismiss() {
        showPanel(null, null);
        reader.menuManager.hideMenu();
    }

    /** 菜单换成朗读面板, 不开始朗读 */
    final void openTtsPanel() {
        // The engine is prepared before the menu switches to the TTS view.
        reader.prepareTtsEngine();
        reader.menuManager.switchMenu(reader.ttsMoreView, ToolbarButton.TTSBUTTON);
    }

    /** 朗读中(含暂停)朗读按钮显示为选中 */
    final void refresh() {
        findViewById(R.id.paper_toolbar_tts).setSelected(reader.ttsRunning || reader.ttsPaused);
    }
}
