/*
 * Routes reader toolbar button clicks to actions on the MnPaperReader given to the constructor,
 * reading and writing that reader's fields directly. The font size button builds a shared
 * indicator bar on first use and shows it as the toolbar panel. The share and comment buttons need
 * loaded content and a network. The TTS button starts reading, or on first use without the plugin
 * shows a dialog whose two button listeners reach back through this object's reader field. The
 * other toolbar callbacks do nothing.
 */
package com.obletec.bplusc.reader.paper;

import android.util.DisplayMetrics;
import android.widget.Toast;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.reader.ToolbarButton;
import com.obletec.bplusc.reader.ToolbarListener;
import com.obletec.bplusc.reader.book.BookScrollableIndicatorBar;
import com.obletec.bplusc.reader.book.TtsReaderHelper;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;
import com.mirotra.client.R;

/**
 * 工具栏监听者.
 */
final class ReaderToolbarListener implements ToolbarListener
{
    @Override
    public final void onStateChanged(boolean hidden, int state)
    {
    }

    @Override
    public final void onToolbarToggled(boolean value)
    {
    }

    @Override
    public final void onButtonClick(ToolbarButton button)
    {
        // 处理工具栏按钮的点击事件.
        switch (button)
        {
            case FONTSIZE:
            {
                // Metrics are refreshed on every click, but in this method the bar is sized from
                // them only when it is created, so a later width change does not resize an
                // existing bar.
                this.reader.displayMetrics = new DisplayMetrics();
                this.reader.getWindowManager().getDefaultDisplay().getMetrics(
                        this.reader.displayMetrics);
                
                // 字号指示条只在第一次使用时创建.
                if (this.reader.indicatorBar == null)
                {
                    this.reader.indicatorBar =
                            new BookScrollableIndicatorBar(this.reader);
                    this.reader.indicatorBar.setBarSize(this.reader.displayMetrics.widthPixels,
                            this.reader.displayMetrics.density);
                    this.reader.indicatorBar.setListener(this.reader.indicatorBarListener);
                }
                
                // 面板未显示或显示的不是字号面板时, 重新设置指示条的位置.
                if (!this.reader.toolbar.isShowing()
                        || this.reader.toolbar.getCurrentButton() != button)
                {
                    // Sizes of 30 or less put the bar at position 0. Larger sizes are first
                    // refreshed by AppConfig.updateFontSize and then used directly as the progress
                    // value, so a size of 36 gives progress 36.
                    this.reader.prepareFontSizePanel();
                    if (AppConfig.getFontSize() <= 30)
                    {
                        this.reader.indicatorBar.setProgress(0);
                    }
                    else
                    {
                        AppConfig.updateFontSize();
                        this.reader.indicatorBar.setProgress(
                                AppConfig.getFontSize());
                    }
                }
                
                // Also reached when the font panel is already open, in which case the bar keeps
                // whatever progress it last had.
                this.reader.toolbar.showPanel(this.reader.indicatorBar,
                        button);
                break;
            }
            case SHAREBUTTON:
            {
                // The panel is switched to this button with no content view before the checks, so
                // the toolbar state changes even when nothing is shared.
                this.reader.toolbar.showPanel(null,
                        button);
                
                // With no content info loaded there is nothing to share, so the click ends without
                // a message.
                if (this.reader.contentInfo == null)
                {
                    break;
                }
                if (NetworkManager.getInstance().isNetworkAvailable())
                {
                    this.reader.shareBook();
                }
                else
                {
                    Toast.makeText(this.reader,
                            this.reader.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case COMMENTBUTTON:
            {
                this.reader.toolbar.showPanel(null,
                        button);
                
                // The same guard as sharing: without content info the click ends quietly.
                if (this.reader.contentInfo == null)
                {
                    break;
                }
                if (NetworkManager.getInstance().isNetworkAvailable())
                {
                    // The comment page is keyed by contentId, not by the contentInfo checked
                    // above.
                    LoginHelper.openCommentPage(this.reader,
                            this.reader.contentId);
                }
                else
                {
                    Toast.makeText(this.reader,
                            this.reader.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case TTSBUTTON:
            {
                // The first-use flag is cleared and saved before the plugin check, so the prompt
                // appears at most once, even if the dialog is later cancelled.
                if(AppConfig.isFirstTtsUse())
                {
                    AppConfig.clearFirstTtsUse();
                    AppConfig.save();
                    
                    if (PluginUtils.isTtsInstalled())
                    {
                        this.reader.startTtsReading();
                    }
                    else
                    {
                        // 首次使用朗读且插件未安装时弹出提示框.
                        this.reader.toolbar.dismiss();
                        TtsReaderHelper ttsReaderHelper = new TtsReaderHelper(this.reader);
                        // Both buttons get this listener and the dialog, so their clicks can reach
                        // the reader and close the dialog.
                        ReaderAlertDialog builder =
                            new ReaderAlertDialog(this.reader, 2);
                        builder.setView(ttsReaderHelper)
                               .setPositiveButton(R.string.tts_first_read_dialog_ok,
                                   new TtsFirstReadOkListener(this, builder))
                               .setNegativeButton(R.string.tts_first_read_dialog_cancel,
                                   new TtsFirstReadCancelListener(this, builder));
                        builder.setCancelable(true);
                        builder.show();
                    }
                }
                else
                {
                    // After first use, reading starts directly, whether or not the plugin is
                    // installed.
                    this.reader.startTtsReading();
                }
                
                break;
            }
            default:
                break;
        }
    }
    @Override
    public final void onToolbarClick(ToolbarButton button,
            boolean buttonState)
    {
    }
    
    /**
     * The reader must be the activity whose toolbar this listener serves, because every action
     * goes through it.
     */
    ReaderToolbarListener(MnPaperReader reader)
    {
        super();
        this.reader = reader;
    }
    final MnPaperReader reader;
}
