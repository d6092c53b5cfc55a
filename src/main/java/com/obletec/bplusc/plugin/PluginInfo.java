/*
 * Shows one plugin as a single tappable row and drives its lifecycle: download, pause, handing a
 * downloaded APK to the system installer, or removal. onCreate builds the row from local state
 * through PluginUtils.getPluginInfo, then PluginInfoLoader fetches the plugin list, whose entries
 * fill in the row's URL, version and size. Download progress reaches the static downloadHandler,
 * which forwards each message to every open screen in SCREENS. Unzip results arrive through a
 * broadcast receiver. Both look the row up by plugin id in rows and redraw it with
 * TTSManagement.updateItemState, and the PluginInfoData kept as each row's tag is the state they
 * read and change.
 */
package com.obletec.bplusc.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.httpservice.request.HttpRequestType;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.presenter.DownloadPresenter;
import com.obletec.bplusc.presenter.PluginInfoLoader;
import com.obletec.bplusc.reader.recentlyread.DownloadNotifier;
import com.obletec.bplusc.reader.recentlyread.NotificationType;
import com.obletec.bplusc.reader.ui.ThemeColors;
import com.obletec.bplusc.util.StringUtils;
import com.mirotra.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：插件详情页。PLUGIN_ID_TAG为插件编号，PLUGINSTATUS（通知带来）为下载中的状态序号。一行显示插件的名字、
 * 大小和状态（行同语音包管理）；点击行：可以下载、暂停时下载，下载中、等待时暂停，apk已下载时交系统安装，已安装时
 * 卸载（zip插件确认后删除文件，apk插件交系统卸载）。下载地址和大小来自插件列表，进度和解压结果更新所在的行。
 * FontManagement以同样的行列出字体。
 */
public class PluginInfo extends CMActivity implements View.OnClickListener, ConfirmActionListener, Handler.Callback {
    /** 打开着的详情页（含字体管理） */
    private static final List<PluginInfo> SCREENS = new ArrayList<PluginInfo>();

    /** 插件下载的进度，在主线程上交给每个打开着的详情页 */
    static final Handler downloadHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Iterates over a copy, so SCREENS can change while a message is being forwarded
            // without breaking the loop.
            for (PluginInfo screen : new ArrayList<PluginInfo>(SCREENS)) {
                screen.handleMessage(msg);
            }
            // Returning true marks the message as consumed, so the Handler's own handleMessage is
            // not called as well.
            return true;
        }
    });

    /** 各行，按插件编号 */
    final Map<String, RelativeLayout> rows = new HashMap<String, RelativeLayout>();

    /**
     * Container the rows are inflated into; onNewIntent empties it before showing the new plugin.
     */
    private LinearLayout listLayout;

    /**
     * Created in onCreate with a main-looper handler whose callback is this activity, so the list
     * response arrives in handleMessage; it is asked again on every new intent and released in
     * onDestroy.
     */
    private PluginInfoLoader loader;

    /**
     * Row waiting for the removal confirmation; onClick sets it before opening the dialog and
     * onConfirmAction clears it whatever the answer.
     */
    private RelativeLayout currentItem;

    /**
     * Registered in onCreate and unregistered in onDestroy; the success extra is absent on the
     * broadcast sent by onConfirmAction, and onUnzipCompleted skips such broadcasts.
     */
    private final BroadcastReceiver unzipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onUnzipCompleted(intent.getStringExtra("PLUGIN_ID_TAG"), intent.getStringExtra("PLUGIN_IS_SUCCESS"));
        }
    };

    /** 打开着的插件详情页的插件编号，没有时为null */
    public static String getCurrentPluginId() {
        // Walks from the most recently opened screen backwards and skips subclass instances, which
        // also register in SCREENS, so the id comes from the topmost exact PluginInfo screen.
        for (int i = SCREENS.size() - 1; i >= 0; i--) {
            if (SCREENS.get(i).getClass() == PluginInfo.class) {
                return SCREENS.get(i).getIntent().getStringExtra("PLUGIN_ID_TAG");
            }
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_management);
        listLayout = (LinearLayout) findViewById(R.id.plugin_manage_layout);
        // Joins SCREENS so downloadHandler forwards progress to this screen until onDestroy
        // removes it.
        SCREENS.add(this);
        registerReceiver(unzipReceiver, new IntentFilter("PLUGIN_UNZIP_COMPLETEDcom.mirotra.client"));
        // The row is built from local state first, so onPluginList has a row to fill when the list
        // arrives.
        showPlugins();
        loader = new PluginInfoLoader(new Handler(Looper.getMainLooper(), this));
        loader.sendRequest();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in showPlugins would still return the old intent and show
        // the previous plugin again.
        setIntent(intent);
        // Drops the old row and its map entry, so late progress for the previous plugin finds no
        // row here.
        listLayout.removeAllViews();
        rows.clear();
        showPlugins();
        loader.sendRequest();
    }

    /** 回到前台时（系统安装、卸载之后）重新查apk插件是否已安装 */
    @Override
    protected void onResume() {
        super.onResume();
        // APK plugins are installed and removed by the system outside this screen, so their state
        // is reread here. The row is redrawn only when the installed flag changed, using the
        // freshly built status, which AbsPluginBuilder.create sets to USING for an installed
        // plugin.
        for (RelativeLayout item : rows.values()) {
            PluginInfoData data = (PluginInfoData) item.getTag();
            if (data.type == PluginInfoData.PluginType.APK_PLUG_IN) {
                PluginInfoData fresh = PluginUtils.getPluginInfo(this, data.pluginId);
                if (fresh.installed != data.installed) {
                    data.installed = fresh.installed;
                    TTSManagement.updateItemState(item, fresh.status);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Leaves SCREENS first so no more progress is forwarded to a destroyed screen; the
        // receiver and the loader are released here as well, matching onCreate.
        SCREENS.remove(this);
        unregisterReceiver(unzipReceiver);
        loader.release();
        super.onDestroy();
    }

    /** 显示PLUGIN_ID_TAG的插件；没有这个插件时关闭 */
    void showPlugins() {
        // A plugin id that getPluginInfo does not know yields null, and the screen closes instead
        // of showing an empty page.
        PluginInfoData data = PluginUtils.getPluginInfo(this, getIntent().getStringExtra("PLUGIN_ID_TAG"));
        if (data == null) {
            finish();
            return;
        }
        setTitleBarText(data.name);
        // -1 means the intent has no download state. A notification's state is applied only to a
        // plugin that is not installed; for example, extra 6 on an uninstalled plugin gives
        // WAITING.
        int status = getIntent().getIntExtra("PLUGINSTATUS", -1);
        if (!data.installed && status >= 0) {
            data.status = PluginStatus.values()[status];
        }
        addItem(data);
    }

    /**
     * Inflates a row, shows the icon for the install state (resource 0 means no icon), keeps data
     * as the row's tag and registers the row in rows by plugin id. An installed plugin is drawn as
     * USING whatever status it has recorded.
     */
    final void addItem(PluginInfoData data) {
        RelativeLayout item = (RelativeLayout) getLayoutInflater().inflate(R.layout.tts_item, null);
        int icon = data.installed ? data.installedIcon : data.uninstalledIcon;
        if (icon != 0) {
            ((ImageView) item.findViewById(R.id.plugin_item_icon)).setBackgroundDrawable(ThemeColors.getDrawable(icon));
        }
        ((TextView) item.findViewById(R.id.plugin_item_name)).setText(data.pluginName);
        ((TextView) item.findViewById(R.id.plugin_item_size)).setText(data.sizeText);
        item.setTag(data);
        item.setOnClickListener(this);
        // The row height comes from a dimension resource, converted to whole pixels.
        listLayout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.plugin_manage_item_height)));
        rows.put(data.pluginId, item);
        TTSManagement.updateItemState(item, data.installed ? PluginStatus.USING : data.status);
    }

    /** 插件列表到达：给各行填上下载地址和大小 */
    void onPluginList(List<PluginInfoData> list) {
        // List entries for plugins without a row on this screen are skipped.
        for (PluginInfoData info : list) {
            RelativeLayout item = rows.get(info.pluginId);
            if (item != null) {
                fillItem(this, item, info);
            }
        }
    }

    /** 用插件列表中的一项填上行的下载地址、版本和大小 */
    static void fillItem(Context context, RelativeLayout item, PluginInfoData info) {
        // Also used by TtsPluginInfoHandler for voice pack rows. URL and version are always taken
        // from the list entry. totalSize is replaced only when the local value parses to 0 or
        // cannot be parsed, so a size recorded by a download task wins. The shown size text is
        // always built from the list's size; for example "2048" is formatted as 2048 bytes, and
        // unparsable text as 0.
        PluginInfoData data = (PluginInfoData) item.getTag();
        data.url = info.url;
        data.versionCode = info.versionCode;
        if (StringUtils.parseDouble(data.totalSize, 0) == 0) {
            data.totalSize = info.totalSize;
        }
        data.sizeText = Formatter.formatFileSize(context, (long) StringUtils.parseDouble(info.totalSize, 0));
        ((TextView) item.findViewById(R.id.plugin_item_size)).setText(data.sizeText);
    }

    /** 插件列表应答（what为PluginInfoLoader.REQUEST_TYPE）或下载进度（arg1为DownloadStatus的序号） */
    @Override
    public boolean handleMessage(Message msg) {
        // Plugin list response: arg1 0 with a List means success; any other response is consumed
        // without a change.
        if (msg.what == PluginInfoLoader.REQUEST_TYPE) {
            if (msg.arg1 == 0 && msg.obj instanceof List) {
                onPluginList((List<PluginInfoData>) msg.obj);
            }
            return true;
        }
        // Progress messages carry a BookRecord whose contentId is the plugin id set in
        // sendDownloadRequest; any other message, and progress for a plugin with no row here, is
        // dropped.
        if (!(msg.obj instanceof BookRecord)) {
            return true;
        }
        BookRecord record = (BookRecord) msg.obj;
        RelativeLayout item = rows.get(record.contentId);
        if (item == null) {
            return true;
        }
        PluginInfoData data = (PluginInfoData) item.getTag();
        // A row that was reset to CAN_DOWNLOAD ignores late progress from its old task; only a
        // WAIT, which starts a new download, gets through.
        if (data.status == PluginStatus.CAN_DOWNLOAD && msg.arg1 != DownloadStatus.DOWNLOAD_WAIT.ordinal()) {
            return true;
        }
        // totalSize and the file path are replaced only when the record carries a total.
        data.downloadedSize = String.valueOf(record.downloadedSize);
        if (record.totalSize != null) {
            data.totalSize = record.totalSize;
            data.downloadPath = record.filePath;
        }
        // An APK is not unzipped, so a finished APK download becomes CAN_INSTALL instead of
        // INSTALLING: DOWNLOAD_FINISH maps to INSTALLING and then to CAN_INSTALL, and the next tap
        // opens the installer.
        PluginStatus status = TtsDownloadCallback.toPluginStatus(msg.arg1);
        if (status == PluginStatus.INSTALLING && data.type == PluginInfoData.PluginType.APK_PLUG_IN) {
            status = PluginStatus.CAN_INSTALL;
        }
        TTSManagement.updateItemState(item, status);
        return true;
    }

    @Override
    public void onClick(View v) {
        RelativeLayout item = (RelativeLayout) v;
        PluginInfoData data = (PluginInfoData) item.getTag();
        // Chooses the action from the row's current status; INSTALLING and any status not listed
        // here do nothing.
        switch (data.status) {
        case CAN_DOWNLOAD:
        case CAN_UPDATE:
        case PAUSE:
            sendDownloadRequest(data, HttpRequestType.DOWNLOAD_PLUGIN, DownloadStatus.DOWNLOAD_STARTING);
            break;
        case DOWNLOADING:
        case WAITING:
            sendDownloadRequest(data, HttpRequestType.DOWNLOAD_PLUGIN_PAUSE, DownloadStatus.DOWNLOAD_PAUSE);
            break;
        case CAN_INSTALL:
            // Opens the downloaded file with the package-archive MIME type, so the system
            // installer takes over; onResume picks up the result when the user comes back.
            startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(data.downloadPath)),
                    "application/vnd.android.package-archive"));
            break;
        case CAN_USE:
        case USING:
            // An APK is removed through the system uninstall page. A zip plugin needs confirmation
            // action 2 first, which onConfirmAction carries out for currentItem.
            if (data.type == PluginInfoData.PluginType.APK_PLUG_IN) {
                PluginUtils.openUninstallPage(this, data.packageName);
            }
            else {
                currentItem = item;
                ConfirmActionClickListener.confirm(this, this, 2);
            }
            break;
        default:
            break;
        }
    }

    /** 下载或暂停一个插件，并在状态栏通知 */
    private void sendDownloadRequest(PluginInfoData data, HttpRequestType type, DownloadStatus notice) {
        // The URL comes only from the plugin list, so before the list arrives, or for a plugin
        // missing from it, a toast is shown and nothing is sent.
        if (data.url == null) {
            Toast.makeText(this, R.string.plug_in_cant_download_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        BookRecord bookRecord = new BookRecord();
        // Record id is the negated hash of the plugin id; for "0202" the hash is 1479556, so the
        // id is -1479556.
        bookRecord.id = -data.pluginId.hashCode();
        bookRecord.url = data.url;
        bookRecord.contentId = data.pluginId;
        // name holds the string resource id, an int, so this is the decimal text of that id.
        bookRecord.contentName = String.valueOf(data.name);
        Bundle extras = new Bundle();
        extras.putString("url", data.url);
        extras.putString("download_id", data.pluginId);
        extras.putString("file_suffix", data.type == PluginInfoData.PluginType.APK_PLUG_IN ? "apk" : "zip");
        extras.putString("UNZIP_PATH", data.unzipPath);
        extras.putSerializable("downloadData", bookRecord);
        // Passes downloadHandler so progress reaches every open detail screen. The status bar
        // notice uses the ordinal of the given DownloadStatus.
        new DownloadPresenter(downloadHandler, type).sendRequest(extras);
        DownloadNotifier.showNotification(this, bookRecord, notice.ordinal(), NotificationType.NOTIFICATION_DOWNLOAD_PLUGIN);
    }

    /** 确认卸载（2）：删除安装的文件，并以解压完成的广播告知 */
    @Override
    public void onConfirmAction(int action) {
        // Only action 2 with a pending row removes anything; currentItem is cleared below in every
        // case.
        if (action == 2 && currentItem != null) {
            PluginInfoData data = (PluginInfoData) currentItem.getTag();
            // Deletes the install directory, resets the downloaded size and shows the row as
            // downloadable again.
            PluginUtils.deleteFile(data.installPath);
            data.downloadedSize = "0.0";
            TTSManagement.updateItemState(currentItem, PluginStatus.CAN_DOWNLOAD);
            // Broadcasts the unzip action without PLUGIN_IS_SUCCESS, so receivers that reread
            // install state refresh, while onUnzipCompleted and TtsUnzipReceiver skip it.
            Intent intent = new Intent("PLUGIN_UNZIP_COMPLETEDcom.mirotra.client");
            intent.putExtra("PLUGIN_ID_TAG", data.pluginId);
            sendBroadcast(intent);
        }
        currentItem = null;
    }

    /** 解压完成：成功的行为已安装，失败的提示后可以重新下载；卸载时的广播不带结果，不处理 */
    final void onUnzipCompleted(String id, String success) {
        // A missing id, a plugin with no row here, or a missing result means nothing to update.
        RelativeLayout item = id == null ? null : rows.get(id);
        if (item == null || success == null) {
            return;
        }
        PluginInfoData data = (PluginInfoData) item.getTag();
        // Only the exact text "true" counts as success; any other value shows the failure toast
        // and returns the row to CAN_DOWNLOAD.
        if ("true".equals(success)) {
            data.installed = true;
            TTSManagement.updateItemState(item, PluginStatus.USING);
        }
        else {
            Toast.makeText(this, R.string.plug_in_cant_download_tip, Toast.LENGTH_SHORT).show();
            TTSManagement.updateItemState(item, PluginStatus.CAN_DOWNLOAD);
        }
    }
}
