/*
 * Shows a plugin management screen with two rows, for the plugin ids "0203" and "0204". Each row
 * is built from the PluginInfoData that PluginUtils.getPluginInfo creates by reflection, and that
 * data is stored as the row's tag. Row text and icon follow the installed flag. onResume re-reads
 * plugin info for both rows, rewrites that flag in the tagged objects, and shows or hides a "New"
 * badge on the "0204" row depending on whether the plugin guide was shown. onCreate also runs a
 * font signature check, registers a receiver for the unzip-completed action and starts a
 * PluginInfoLoader request; onDestroy empties the views and unregisters that receiver.
 */
package com.obletec.bplusc.plugin;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.presenter.PluginInfoLoader;
import com.obletec.bplusc.reader.book.FontFileDigester;
import com.obletec.bplusc.reader.ui.ThemeColors;
import com.mirotra.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lint's handler-leak warning is suppressed for the whole class; the handler field below holds a
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class PluginManagement extends CMActivity {

    private LayoutInflater inflater;
    private LinearLayout listLayout;
    private LinearLayout.LayoutParams itemParams;
    /**
     * Row for plugin "0203"; it is package-private, unlike officeItem.
     */
    RelativeLayout pdfItem;
    private RelativeLayout officeItem;
    String pendingUrl;
    /**
     * Raw list that is only cleared and nulled in onDestroy here; it stays null unless something
     * assigns it.
     */
    List pluginList;
    PluginInfoLoader loader;
    PluginInfoData currentPlugin;
    /**
     * Badge view found inside the "0204" row in onCreate; it stays null until then, which is why
     * onResume and refreshNewBadge null-check it.
     */
    private ImageView newBadge;
    /**
     * The listener, receiver and handler are built with this activity during construction, so they
     * exist before onCreate runs; both rows share the one click listener.
     */
    private View.OnClickListener itemClickListener = new PluginItemClickListener(this);
    private BroadcastReceiver unzipReceiver = new PluginUnzipReceiver(this);
    private Handler handler = new PluginInfoHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Android requires window features to be requested before any content is set, so this call
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.plugin_management);
        // When no .ttf file under the fonts folder digests to the stored signature, the signature
        // is overwritten with "normal"; later calls to isFontVerified then return false at once.
        if (isFontVerified()) {
            AppConfig.setFontSignature("normal");
        }

        // 设置标题
        setTitleBarText(getString(R.string.plug_in_manage_title));
        setTitleBarBookStoreVisibility(View.VISIBLE);
        listLayout = (LinearLayout) findViewById(R.id.plugin_manage_layout);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // getDimension returns pixels as a float, and the cast truncates it, e.g. 72.6 becomes 72.
        int itemHeight = (int) getResources().getDimension(
                R.dimen.plugin_manage_item_height);
        itemParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, itemHeight);

        // Rows are appended in this order, so the "0203" row sits above the "0204" row.
        PluginInfoData pdfInfo = PluginUtils.getPluginInfo(PluginManagement.this, "0203");
        pdfItem = createItemView(pdfInfo, R.drawable.setting_plugin_icon_pdf_d);
        listLayout.addView(pdfItem, itemParams);

        PluginInfoData officeInfo = PluginUtils.getPluginInfo(PluginManagement.this, "0204");
        officeItem = createItemView(officeInfo, R.drawable.setting_plugin_icon_office_d);
        // Only the "0204" row's badge is tracked; the other row's copy of the layout keeps its
        // default badge state.
        newBadge = (ImageView) officeItem.findViewById(R.id.plugin_icon_new);
        listLayout.addView(officeItem, itemParams);

        IntentFilter intentFilter = new IntentFilter();
        // This is the same action string TTSManagement broadcasts after removing an installed
        // voice, so this receiver also hears those removals.
        intentFilter.addAction("PLUGIN_UNZIP_COMPLETEDcom.mirotra.client");
        registerReceiver(unzipReceiver, intentFilter);
        // The loader is constructed with this activity's handler before the request is sent.
        loader = new PluginInfoLoader(handler);
        loader.sendRequest();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Once the guide has been shown the badge is only hidden here, never shown; before that,
        // refreshNewBadge makes it visible on every resume.
        if(AppConfig.isPluginGuideShown()) {
            PluginInfoData officeItemData = null;
            if (officeItem != null) {
                officeItemData = (PluginInfoData) officeItem.getTag();
            }

            // 引导过后去掉New小图标
            if ((newBadge != null) && (officeItemData != null)) {
                // Hides the badge only if it is currently visible and the tagged id is still
                // "0204".
                if ((newBadge.getVisibility() == View.VISIBLE)
                        && (officeItemData.pluginId.equals("0204"))) {
                    newBadge.setVisibility(View.GONE);
                }
            }
        } else {
            refreshNewBadge();
        }

        // Re-checks both rows on every resume, so an install or removal done on another screen
        // shows up when the user returns.
        if (pdfItem != null) {
            refreshItemStatus(pdfItem);
        }
        if (officeItem != null) {
            refreshItemStatus(officeItem);
        }
    }

    /**
     * Rebuilds the plugin info for the row's id and copies only its installed flag into the
     * existing tag object, so anything reading the tag later sees the new state.
     */
    private void refreshItemStatus(RelativeLayout item) {
        PluginInfoData data = (PluginInfoData) item.getTag();
        TextView statusTextView = (TextView) item
                .findViewById(R.id.plugin_item_status);
        ImageView iconView = (ImageView) item
                .findViewById(R.id.plugin_item_icon);
        // A fresh PluginInfoData is built by reflection on every call; it is used only for its
        // installed flag and then dropped.
        PluginInfoData refreshData = PluginUtils.getPluginInfo(PluginManagement.this, data.pluginId);
        if (refreshData.installed) {
            data.installed = true;
            statusTextView.setText(R.string.plug_in_manage_status_installed);
            iconView.setBackgroundDrawable(ThemeColors.getDrawable(data.installedIcon));
        } else {
            data.installed = false;
            statusTextView.setText(R.string.plug_in_manage_status_uninstalled);
            // The uninstalled icon comes from the tag data here, whereas createItemView uses the
            // drawable passed in by onCreate.
            iconView.setBackgroundDrawable(ThemeColors.getDrawable(data.uninstalledIcon));
        }
    }

    /* ***********************************************************
     * Function: onDestroy 
     * Description: 退出插件管理时的处理 
     * Input: 
     * Output: 
     * return: 
     * Others: 
     **********************************************************/
    protected void onDestroy() {

        // Views are emptied and fields nulled before super.onDestroy; the receiver registered in
        // onCreate is unregistered last.
        listLayout.removeAllViews();
        listLayout = null;

        pdfItem.removeAllViews();
        pdfItem = null;

        officeItem.removeAllViews();
        officeItem = null;

        // pluginList may still be null here, hence the check.
        if (pluginList != null) {
            pluginList.clear();
            pluginList = null;
        }
        super.onDestroy();
        // 注销unzip接收器
        unregisterReceiver(unzipReceiver);
    }

    /**
     * The row is inflated with no parent, so its size comes from itemParams when onCreate adds it
     * to the list.
     */
    private RelativeLayout createItemView(PluginInfoData data, int defaultImg) {
        RelativeLayout item = (RelativeLayout) inflater.inflate(
                R.layout.plugin_item, null);

        ImageView iconView = (ImageView) item
                .findViewById(R.id.plugin_item_icon);
        TextView nameView = (TextView) item.findViewById(R.id.plugin_item_name);
        nameView.setTextColor(ThemeColors.getColor(R.color.Unite_Gray_High));
        nameView.setText(data.name);
        TextView statusTextView = (TextView) item .findViewById(R.id.plugin_item_status);

        // An uninstalled row starts with the caller's default icon; refreshItemStatus later swaps
        // in data.uninstalledIcon.
        if (data.installed) {
            statusTextView.setText(R.string.plug_in_manage_status_installed);
            iconView.setBackgroundDrawable(ThemeColors.getDrawable(data.installedIcon));
        } else {
            statusTextView.setText(R.string.plug_in_manage_status_uninstalled);
            iconView.setBackgroundDrawable(ThemeColors.getDrawable(defaultImg));
        }

        // The tag carries the row's data, and the shared click listener and refreshItemStatus read
        // it back.
        item.setTag(data);
        item.setOnClickListener(itemClickListener);
        return item;
    }

    /* ***********************************************************
     * Function: onActivityResult 
     * Description: 处理activity结果 
     * Input: requestCode - 请求代码 
     *        resultCode - 结果代码 
     *        data - 所携带数据
     * Output: 
     * return: 
     * Others: 
     **********************************************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only delegates to the superclass; no request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns false when the stored signature is "normal" or when any .ttf file under the fonts
     * folder digests to the stored signature; it returns true otherwise, including when there are
     * no font files.
     */
    private boolean isFontVerified() {
        String fontFolderPath = "/sdcard/com.mirotra.client/Fonts/";
        String serverSign = AppConfig.getFontSignature();
        String calculateSign = null;
        if (serverSign != null && serverSign.equals("normal")) {
            return false;
        }
        FontFileDigester digester = new FontFileDigester();
        List fontFiles = findFontFiles(new File(fontFolderPath));
        // Each file is digested in turn, and the loop stops at the first match.
        if (fontFiles.size() > 0) {
            Iterator it = fontFiles.iterator();
            while (it.hasNext()) {
                File curFile = (File) it.next();
                try {
                    digester.digest(curFile.getAbsolutePath());
                } catch (Exception ex) {
                    // A failed digest is only printed, and getDigest is still read on the next
                    // line.
                    ex.printStackTrace();
                }
                calculateSign = digester.getDigest();
                // 任一字体文件与已保存的签名一致即返回false
                if (serverSign != null && calculateSign != null && serverSign.equals(calculateSign)) {
                    return false;
                }
            }
            // Font files exist but none matched the stored signature (or the signature is null).
            return true;
        } else {
            // No .ttf files were found, e.g. because the folder is missing.
            return true;
        }
    }

    /**
     * Walks the folder recursively and collects files whose name ends in ".ttf" in any letter
     * case; a missing path or a non-directory gives an empty list.
     */
    private List findFontFiles(File folder) {
        List result = new ArrayList();
        if (folder.exists() && folder.isDirectory()) {
            File[] iFiles = folder.listFiles();
            // listFiles returns null when the directory cannot be read, so that case yields an
            // empty result.
            if (iFiles == null) {
                return result;
            }
            for (File files : iFiles) {
                if (files.isDirectory()) {
                    List subFiles = findFontFiles(files);
                    if (subFiles != null && subFiles.size() > 0) {
                        result.addAll(subFiles);
                    }
                } else {
                    String pathname = files.getAbsolutePath();
                    String extName;
                    // The extension is taken from the last dot in the whole path, e.g.
                    // "/Fonts/A.TTF" gives ".TTF", which matches; "/x.y/file" gives ".y/file",
                    // which does not.
                    int pos = pathname.lastIndexOf(".");
                    if (pos >= 0) {
                        extName = pathname.substring(pos);
                    } else {
                        extName = "";
                    }
                    if (extName.equalsIgnoreCase(".ttf")) {
                        result.add(files);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Only ever makes the badge visible; hiding it is done in onResume once the guide has been
     * shown.
     */
    public final void refreshNewBadge() {
        PluginInfoData officeItemData = null;
        if (officeItem != null) {
            officeItemData = (PluginInfoData) officeItem.getTag();
        }

        // 显示New小图标
        if ((newBadge != null) && (officeItemData != null)) {
            if (officeItemData.pluginId.equals("0204")) {
                newBadge.setVisibility(View.VISIBLE);
            }
        }
    }

}
