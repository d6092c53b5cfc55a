/*
 * Voice plugin management screen with one row each for the voices built by Plugin0401 and
 * Plugin0402. Row views are kept in the static pluginViews map, keyed by plugin id, and the static
 * downloadHandler is shared by every download request. Each row's tag holds its PluginInfoData,
 * and updateItemState turns a PluginStatus into the row's button text, progress text and loading
 * animation. startDownload and pauseDownload send DownloadPresenter requests and post
 * notifications, and onConfirmAction deletes a download or the installed files for currentItem.
 * The unzip receiver is registered only between onResume and onPause. Back can open an external
 * reader when the activity was started with the "above_office" extra.
 */
package com.obletec.bplusc.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.httpservice.download.AppContext;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.httpservice.request.HttpRequestType;
import com.obletec.bplusc.plugin.model.Plugin0401;
import com.obletec.bplusc.plugin.model.Plugin0402;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.presenter.DownloadPresenter;
import com.obletec.bplusc.presenter.PluginInfoLoader;
import com.obletec.bplusc.reader.recentlyread.DownloadNotifier;
import com.obletec.bplusc.reader.recentlyread.NotificationType;
import com.obletec.bplusc.reader.ui.ThemeColors;
import com.obletec.bplusc.util.StorageUtils;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.LoadingHintViewSmall;
import com.mirotra.client.R;
import com.iflytek.cloud.SpeechUtility;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***********************************************************
 * Class: 语音插件管理界面类                                   
 **********************************************************/
public class TTSManagement extends CMActivity implements
        ConfirmActionListener {

    /**
     * Static map from plugin id to row view. onCreate creates it anew and onDestroy clears and
     * nulls it, so it is null outside an instance's lifetime.
     */
    static Map pluginViews;
    /**
     * Created once when the class loads and shared by every instance and every pause, start and
     * delete request, so download callbacks can outlive any single activity.
     */
    public static Handler downloadHandler = new Handler(new TtsDownloadCallback());
    private LayoutInflater inflater;
    private LinearLayout listLayout;
    private LinearLayout.LayoutParams itemParams;
    /**
     * Row that onConfirmAction acts on; onConfirmAction ignores the call while this is null and
     * resets it to null after acting.
     */
    RelativeLayout currentItem;
    String pendingUrl;
    PluginInfoLoader loader;
    /**
     * Replaced by a new presenter on each pause, start or delete request.
     */
    DownloadPresenter downlaoder;
    /**
     * Plugin list that startDownload searches for a missing URL; it is cast to
     * List<PluginInfoData> there.
     */
    List pluginInfos;
    /**
     * Set from the "tag_start_tts" extra in onCreate; resetStartTts clears it.
     */
    boolean startTtsOnLaunch;
    
    /*
     * item的上次点击时间
     */
    long lastClickTime = 0;
    
    /** item点击事件 */
    private View.OnClickListener itemClickListener = new TtsItemClickListener(this);

    /** item长按事件 */
    private View.OnLongClickListener itemLongClickListener = new TtsItemLongClickListener(this);

    /**
     * Holds the row most recently built by createItemView, which is the second voice's row once
     * onCreate finishes.
     */
    private RelativeLayout lastItemView;

    /**
     * Set from the "above_office" extra; launchOfficeReaderIfNeeded clears it after its first use.
     */
    private boolean openOfficeOnBack;

    /**
     * Static so that helpers holding only an instance reference can clear the flag.
     */
    static void resetStartTts(TTSManagement management) {
        management.startTtsOnLaunch = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_management);
        // The map is static, so creating it here replaces any map left by an earlier instance.
        pluginViews = new HashMap<Object, Object>();

        // 设置标题
        setTitleBarText(R.string.tts_manage_title);

        listLayout = (LinearLayout) findViewById(R.id.plugin_manage_layout);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int itemHeight = (int) getResources().getDimension(
                R.dimen.plugin_manage_item_height);
        itemParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, itemHeight);
        // These rows are built directly from the two builder classes, not by reflection.
        PluginInfoData maleTts = new Plugin0401().build(this);
        RelativeLayout maleTtsItem = createItemView(maleTts);
        listLayout.addView(maleTtsItem, itemParams);
        // The map key is the id reported by the built data, not the class name.
        pluginViews.put(maleTts.pluginId, maleTtsItem);

        PluginInfoData femaleTts = new Plugin0402().build(this);
        RelativeLayout femaleTtsItem = createItemView(femaleTts);
        listLayout.addView(femaleTtsItem, itemParams);
        pluginViews.put(femaleTts.pluginId, femaleTtsItem);
        
        Intent tts = getIntent();
        // Both extras default to false when the launching intent omits them.
        startTtsOnLaunch = tts.getBooleanExtra("tag_start_tts", false);
        openOfficeOnBack = tts.getBooleanExtra("above_office", false);
        loadPlugins();
    }

    protected void onResume() {

        super.onResume();

        // 注册解压完成广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PLUGIN_UNZIP_COMPLETEDcom.mirotra.client");
        // Registered on every resume and unregistered in onPause, so unzip broadcasts are handled
        // only while the screen is in the foreground.
        registerReceiver(unzipReceiver, intentFilter);
    }

    protected void onPause() {
        super.onPause();

        // 反注册
        if (null != unzipReceiver) {
            unregisterReceiver(unzipReceiver);
        }
    }

    /** 创建item视图 */
    private RelativeLayout createItemView(PluginInfoData data) {

        // Inflates a row with no parent, sets its icon, name, size and listeners, attaches the
        // data as its tag, and then applies the initial state.
        lastItemView = (RelativeLayout) inflater.inflate(R.layout.tts_item, null);
        ImageView iconView = (ImageView) lastItemView
                .findViewById(R.id.plugin_item_icon);
        // The installed icon is used whatever the install state.
        iconView.setBackgroundDrawable(ThemeColors.getDrawable(data.installedIcon));

        TextView nameView = (TextView) lastItemView
                .findViewById(R.id.plugin_item_name);
        nameView.setText(data.name);

        TextView sizeView = (TextView) lastItemView
                .findViewById(R.id.plugin_item_size);
        sizeView.setText(data.sizeText);

        lastItemView.setOnClickListener(itemClickListener);

        // Rows whose id is "normal" get no long-click handler.
        if (!data.pluginId.equals("normal")) {
            lastItemView.setOnLongClickListener(itemLongClickListener);
        }

        lastItemView.setTag(data);

        // An installed plugin is always shown as USING, whatever status its data carries.
        if (data.installed) {
            updateItemState(lastItemView, PluginStatus.USING);
        } else {

            updateItemState(lastItemView, data.status);
        }

        return lastItemView;
    }

    /** 更新状态改变后的item视图 */
    static void updateItemState(RelativeLayout item, PluginStatus status) {

        // Stores the new status in the row's data, then adjusts the button text, status text and
        // loading animation for that status.
        PluginInfoData data = (PluginInfoData) item.getTag();

        if(data != null) {
            data.status = status;
        }

        TextView clickView = (TextView) item
                .findViewById(R.id.plugin_item_click);
        TextView statusView = (TextView) item
                .findViewById(R.id.plugin_item_status);
        LinearLayout statusLayout = (LinearLayout) item
                .findViewById(R.id.plugin_item_status_layout);
        LoadingHintViewSmall loadingviewsmall = (LoadingHintViewSmall) item
        .findViewById(R.id.loading_data_view_anim);

        NumberFormat nf = null;
        double downloadProgress;
        double totalSize;

        // Only CAN_DOWNLOAD and CAN_USE change data.installed (to false and true); the other cases
        // change only the views.
        switch (status) {
        // 可以下载
        case CAN_DOWNLOAD:
            data.installed = false;
            clickView.setText(R.string.plug_in_manage_status_download);
            clickView.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.GONE);
            loadingviewsmall.setVisibility(View.INVISIBLE);
            break;
        // 下载中
        case DOWNLOADING:
            clickView.setText(R.string.plug_in_manage_status_cancel);
            statusLayout.setVisibility(View.VISIBLE);

            loadingviewsmall.setVisibility(View.VISIBLE);
            // The animation is started only if it is not already running, because this case
            // repeats for every progress update.
            if(!loadingviewsmall.isAnimating()) {
                loadingviewsmall.startAnimation();
            }
            // A total that is missing or unparsable becomes 0.0 and shows "connecting" instead of
            // a percentage.
            totalSize = StringUtils.parseDouble(data.totalSize, 0.0);
            if (totalSize != 0) {
                // Example: downloadedSize "2560" with totalSize "10240" gives 0.25, which formats
                // as 25.00% with two fraction digits in the default locale.
                downloadProgress = Double.parseDouble(data.downloadedSize) / totalSize;
                nf = NumberFormat.getPercentInstance();
                nf.setMinimumFractionDigits(2);
                statusView.setText(nf.format(downloadProgress));
            } else {
                statusView.setText(R.string.plug_in_manage_status_connecting);
            }
            
            break;
        // 安装中
        case INSTALLING:
            clickView.setText(R.string.plug_in_manage_status_cancel);
            statusView.setText(R.string.plug_in_manage_status_installing);
            loadingviewsmall.setVisibility(View.INVISIBLE);
            break;
        // 可以使用
        case CAN_USE:
            data.installed = true;
            clickView.setVisibility(View.VISIBLE);
            clickView.setText(R.string.plug_in_manage_status_use);
            statusView.setText("");
            statusLayout.setVisibility(View.GONE);
            loadingviewsmall.setVisibility(View.INVISIBLE);
            break;

        // 可以更新
        case CAN_UPDATE:
            clickView.setText(R.string.plug_in_manage_status_update);
            statusLayout.setVisibility(View.GONE);
            loadingviewsmall.setVisibility(View.INVISIBLE);
            break;

        // 暂停
        case PAUSE:
            clickView.setText(R.string.plug_in_manage_status_continue);
            statusLayout.setVisibility(View.GONE);
            loadingviewsmall.setVisibility(View.INVISIBLE);
            break;
        // 等待
        case WAITING:
            
            clickView.setText(R.string.plug_in_manage_status_cancel);
            statusLayout.setVisibility(View.VISIBLE);
            loadingviewsmall.setVisibility(View.VISIBLE);
            if(!loadingviewsmall.isAnimating()) {
                loadingviewsmall.startAnimation();
            }
            
            statusView.setText(R.string.plug_in_manage_status_waiting);
            break;
            // 使用中
        case USING:
            // USING hides the action button and shows only the installed text.
            clickView.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
            loadingviewsmall.setVisibility(View.GONE);
            statusView.setText(R.string.plug_in_manage_status_installed);
            break;

            // 可以安装
        case CAN_INSTALL:
            clickView.setText(R.string.plug_in_manage_status_install);
            statusLayout.setVisibility(View.GONE);
            loadingviewsmall.setVisibility(View.INVISIBLE);
            break;
        }
    }

    static void noOp() {}

    /** 暂停下载 */
    static void pauseDownload(TTSManagement management, RelativeLayout item) {
        // Sends a pause request for the row's download through the shared handler and updates the
        // notification to the paused state.
        PluginInfoData data = (PluginInfoData) item.getTag();
        BookRecord bookRecord = new BookRecord();
        // The record id is the negated hash of the plugin id, e.g. "0401" hashes to 1481477 and
        // gives -1481477; startDownload uses the same formula, so both requests refer to the same
        // record.
        bookRecord.id = -data.pluginId.hashCode();
        bookRecord.url = data.url;
        bookRecord.contentId = data.pluginId;
        bookRecord.contentName = String.valueOf(data.name);
        management.downlaoder = new DownloadPresenter(TTSManagement.downloadHandler,
                HttpRequestType.DOWNLOAD_PLUGIN_PAUSE);
        Bundle extras = new Bundle();
        extras.putSerializable("downloadData", bookRecord);
        extras.putString("file_suffix", "zip");
        extras.putString("url", data.url);
        management.downlaoder.sendRequest(extras);
        // Posts the paused status as a plugin-download notification for the same record.
        DownloadNotifier.showNotification(management, bookRecord,
                DownloadStatus.DOWNLOAD_PAUSE.ordinal(),
                NotificationType.NOTIFICATION_DOWNLOAD_PLUGIN);
    }

    /** 开始下载 */
    static void startDownload(TTSManagement management, RelativeLayout item) {
        // Starts downloading the row's plugin zip into the voice folder; it shows a toast instead
        // when no URL can be found or free space is below the minimum.
        PluginInfoData data = (PluginInfoData) item.getTag();
        // 没有下载地址时从插件列表中查找
        if (data.url == null && management.pluginInfos != null) {
            // Matches by prefix and does not stop at the first hit, so the last list entry whose
            // id starts with this plugin's id supplies the URL.
            for (PluginInfoData info : (List<PluginInfoData>) management.pluginInfos) {
                if (info.pluginId.startsWith(data.pluginId)) {
                    data.url = info.url;
                }
            }
        }
        if (data.url == null) {
            Toast.makeText(management, R.string.plug_in_cant_download_tip, Toast.LENGTH_SHORT).show();
        } else {
            // 下载所需的最小剩余空间
            long requiredSpace = StorageUtils.isPhoneStorage() ? 5242880L : 20971520L;
            boolean enoughSpace;
            // The minimum is 5242880 (5 × 1024 × 1024) on phone storage and 20971520 (20 × 1024 ×
            // 1024) otherwise, compared with StorageUtils.getFreeSpace().
            if (StorageUtils.getFreeSpace() < requiredSpace) {
                Toast.makeText(management, R.string.download_notenough_space, Toast.LENGTH_SHORT).show();
                enoughSpace = false;
            } else {
                enoughSpace = true;
            }
            if (enoughSpace) {
                BookRecord bookRecord = new BookRecord();
                bookRecord.id = -data.pluginId.hashCode();
                bookRecord.url = data.url;
                bookRecord.contentId = data.pluginId;
                bookRecord.contentName = String.valueOf(data.name);
                management.downlaoder = new DownloadPresenter(TTSManagement.downloadHandler,
                        HttpRequestType.DOWNLOAD_PLUGIN);
                Bundle extras = new Bundle();
                extras.putString("url", data.url);
                extras.putString("download_id", data.pluginId);
                extras.putString("file_suffix", "zip");
                // The downloaded zip is to be unpacked under this folder; the unzip-completed
                // broadcast is expected afterwards.
                extras.putString("UNZIP_PATH", "/sdcard/com.mirotra.client/TTS/");
                extras.putSerializable("downloadData", bookRecord);
                management.downlaoder.sendRequest(extras);
                // Initialises the speech engine utility for this context with a fixed
                // configuration string each time a download is started.
                SpeechUtility.createUtility(management,
                        "appid=APP_ID_PLACEHOLDER" + ",besturl_search=0,server_url="
                        + "http://speech.example/msp.do");
                // Posts the starting status under the same record id that pauseDownload uses.
                DownloadNotifier.showNotification(management, bookRecord,
                        DownloadStatus.DOWNLOAD_STARTING.ordinal(),
                        NotificationType.NOTIFICATION_DOWNLOAD_PLUGIN);
            }
        }
    }

    /* ***********************************************************
     * Function: onDestroy 
     * Description: 退出语音管理页面时的处理 
     * Input: 
     * Output: 
     * return: 
     * Others: 
     **********************************************************/
    protected void onDestroy() {

        // Clears the static map along with the views, so nothing else can find rows from the
        // destroyed screen through pluginViews.
        super.onDestroy();
        if (pluginViews != null) {
            pluginViews.clear();
        }
        pluginViews = null;

        if (null != listLayout) {
            listLayout.removeAllViews();
            listLayout = null;
        }

        if (null != currentItem) {
            currentItem.removeAllViews();
            currentItem = null;
        }
        
        if(null != lastItemView) {
            lastItemView.removeAllViews();
            lastItemView = null;
        }
    }

    /**
     * Creates a new loader bound to loaderHandler and sends its request; onCreate calls this.
     */
    final void loadPlugins() {

        loader = new PluginInfoLoader(loaderHandler);
        loader.sendRequest();

    }

    /**
     * Field initialisers run when the instance is constructed, before onCreate, so this handler
     * and the receiver below exist before loadPlugins or onResume use them.
     */
    private Handler loaderHandler = new TtsPluginInfoHandler(this);

    private BroadcastReceiver unzipReceiver = new TtsUnzipReceiver(this);

    @Override
    public final void onConfirmAction(int i) {
        // currentItem must already point at a row and that row must have data; otherwise the call
        // does nothing.
        if (currentItem != null) {
            PluginInfoData currentData = (PluginInfoData) currentItem.getTag();
            if (currentData != null) {
                switch (i) {
                    // Action 1 deletes an in-progress or partial download: it sends a delete
                    // request, removes the downloaded file and task, and resets the row to
                    // CAN_DOWNLOAD.
                    case 1: {
                        PluginInfoData data = (PluginInfoData) currentItem.getTag();
                        // 下载数据结构体
                        BookRecord bookRecord = new BookRecord();
                        bookRecord.url = data.url;
                        bookRecord.contentId = data.pluginId;
                        // The record's status is 0 only when the row is DOWNLOADING and 1 for
                        // every other listed state.
                        switch (data.status) {
                            case CAN_DOWNLOAD:
                            case INSTALLING:
                            case CAN_USE:
                            case CAN_UPDATE:
                            case PAUSE:
                            case WAITING:
                            case USING:
                            case CAN_INSTALL:
                                bookRecord.status = 1;
                                break;
                            case DOWNLOADING:
                                bookRecord.status = 0;
                                break;
                            default:
                                break;
                        }
                        downlaoder = new DownloadPresenter(
                                downloadHandler, HttpRequestType.DOWNLOAD_PLUGIN_DELETE);
                        Bundle extras = new Bundle(); 
                        extras.putSerializable("downloadData", bookRecord); 
                        extras.putString("file_suffix", "zip");
                        extras.putString("url", data.url);
                        downlaoder.sendRequest(extras);
                        // Local cleanup runs right after the delete request is sent: the file at
                        // downloadPath and the download task are removed, and the size is reset to
                        // "0.0".
                        PluginUtils.deleteFile(currentData.downloadPath);
                        AppContext.removeDownloadTask(currentData.pluginId);
                        currentData.downloadedSize = "0.0";
                        updateItemState(currentItem, PluginStatus.CAN_DOWNLOAD);
                        break;
                    }
                    // Action 2 removes an installed voice by deleting its install folder and then
                    // returns the row to CAN_DOWNLOAD.
                    case 2: {
                        PluginUtils.deleteFile(currentData.installPath);
                        currentData.downloadedSize = "0.0";
                        updateItemState(currentItem, PluginStatus.CAN_DOWNLOAD);
                        // Reuses the unzip-complete broadcast so receivers refresh after removal.
                        // They read the id under the same "PLUGIN_ID_TAG" key.
                        Intent intent = new Intent("PLUGIN_UNZIP_COMPLETEDcom.mirotra.client");
                        // This activity's own unzip receiver is registered while it is resumed, so
                        // it also gets this broadcast.
                        intent.putExtra("PLUGIN_ID_TAG", currentData.pluginId);
                        sendBroadcast(intent);
                        break;
                    }
                    default:
                        break;
                }
                // Cleared so that a repeated confirmation does nothing until a row is chosen
                // again.
                currentItem = null;
            }
        }
    }

    /** 设置右侧按键监听 */
    @Override
    public void onBookStoreClickListener() {
        // Only delegates to the superclass.
        super.onBookStoreClickListener();
    }

    /**
     * When the activity was started with "above_office", opens the named external reader component
     * once and returns true; otherwise it returns false.
     */
    private boolean launchOfficeReaderIfNeeded() {
        if (openOfficeOnBack) {
            Intent officeendIntent = new Intent();
            officeendIntent.setClassName("com.ophone.reader.office", "com.ophone.reader.ui.office.OfficeReader");
            officeendIntent.putExtra("STARTFROMMAINAPP", true);
            startActivity(officeendIntent);
            // Cleared so a second back press takes the normal path.
            openOfficeOnBack = false;
            return true;
        } 
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean consume  = false;
        // When back launches the external reader, the activity finishes and false is returned,
        // because consume is never set on that path.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && launchOfficeReaderIfNeeded()) {
            // 退出插件详情页
            finish();
        }
        else {
            consume = super.onKeyUp(keyCode, event);
        }
        return consume;
    }

    @Override
    public void onBackClickListener() { 
        // Same rule as the back key: finish after launching the reader, otherwise fall back to the
        // superclass behaviour.
        if (launchOfficeReaderIfNeeded()) {
            finish();
        }
        else {
            super.onBackClickListener();
        }
    }
}
