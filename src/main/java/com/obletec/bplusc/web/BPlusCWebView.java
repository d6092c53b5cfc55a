/*
 * Turns JavaScript calls from the page into Java calls on the main thread. Both constructors
 * enable JavaScript and DOM storage and register a Bridge under JS_INTERFACE_NAME. The page calls
 * callBack with an action name and a JSON string. The name becomes an Actions constant, toParams
 * flattens the JSON into a String map, and mainHandler posts both to the subclass's onCallBack.
 * getNewsContentCallback takes the same hop to the main thread without any parsing. Unknown action
 * names are logged and dropped before anything is posted.
 */
package com.obletec.bplusc.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obletec.bplusc.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 描述：带页面脚本接口的WebView。页面以 window.bplusc.callBack(动作名, 参数JSON串) 调用客户端，
 * 参数对象的各项以字符串放入HashMap，在主线程交给onCallBack；
 * window.bplusc.getNewsContentCallback(地址) 回应 f_getNewsContent()。
 */
public abstract class BPlusCWebView extends WebView {
    private static final String TAG = "BPlusCWebView";

    /** 页面中接口对象的名字 */
    public static final String JS_INTERFACE_NAME = "bplusc";

    /**
     * 页面可调用的动作；addContact为客户端向页面提交联系人
     */
    public enum Actions {
        /**
         * Each constant name must match the action string sent by the page exactly, case included,
         * because callBack resolves it with valueOf; renaming a constant breaks that page call.
         */
        authenticate, notifyResultToast, notifyPopup, notifyAlert, notifyConfirm, notifyFromPage, jumpCatalog,
        download, setToken, goBack, cityRefresh, closePage, startSimplePage, startContact, startNewsReader,
        startVideoPlayer, startNewsVideoPlayer, startPicReader, startMagazineReader, setPaperUpdateCount,
        startPaperCoverAndCatalogue, startPic, startBindPaymentNumber, startUnbindPaymentNumber, startExPage,
        startCommonReader, startChapterList, startSetSecurityQuestion, startChangePassword, batchDownloadFascicle,
        logout, viewRefresh, setMemberOnlyCover, addToBookshelf, startUserNotes, startIEForDownload,
        sendSMSForChargeAck, continueTasksAfterCharge, startShakepage, closeShakeResultDialog, shareContent,
        startRecommendApp, startVoiceSearchpage, startShakeResultDetailPage, chapterProductInfoClicked,
        startRechargePage, closeRechargePage, startRecentlyReadMoreActivity, sendCommonSMS, goBacktoBookshelf,
        StartMarkContentDialog, shareContentEx, shareApp, startMMClient, startPictureShortReader, startTTSReader,
        startSMSReceiver, startFeedBackPage, startMyPaperPage, startOfferWall, startGoldRainPage,
        sendSMSForUNICOMChargeAck, updateHeader, addContact
    }

    /**
     * Bound to the main looper so that Bridge methods, which the WebView invokes on a background
     * thread, reach onCallBack and getNewsContentCallback on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BPlusCWebView(Context context) {
        super(context);
        initBridge();
    }

    public BPlusCWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBridge();
    }

    @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
    private void initBridge() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // Both constructors run this, so every instance exposes the Bridge before any caller loads
        // a page into it.
        addJavascriptInterface(new Bridge(), JS_INTERFACE_NAME);
    }

    /**
     * 页面动作的处理，在主线程调用
     */
    public abstract void onCallBack(Actions action, HashMap params);

    /**
     * 页面回应 f_getNewsContent() 时调用，在主线程
     */
    public void getNewsContentCallback(String url) {
    }

    /**
     * 参数JSON串转为HashMap，值为字符串（null保持null）；串为空或不合法时为空表
     */
    static HashMap<String, String> toParams(String json) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (json == null || json.length() == 0) {
            return params;
        }
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext();) {
                String key = keys.next();
                // Each value goes through getString, so numbers and booleans become their text;
                // for example {"id":5,"ok":true} yields id to "5" and ok to "true", while a JSON
                // null becomes a Java null.
                params.put(key, object.isNull(key) ? null : object.getString(key));
            }
        }
        catch (JSONException e) {
            // Parsing happens in the JSONObject constructor, so a malformed string leaves the map
            // empty rather than partly filled.
            Logger.error(TAG, "bad params " + json, e);
        }
        return params;
    }

    /**
     * 页面可见的接口对象，调用来自页面线程，转到主线程处理
     */
    final class Bridge {
        @JavascriptInterface
        public void callBack(String action, String json) {
            final Actions a;
            try {
                // valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException for null; both are caught as RuntimeException, so such a
                // call is only logged.
                a = Actions.valueOf(action);
            }
            catch (RuntimeException e) {
                Logger.error(TAG, "unknown action " + action);
                return;
            }
            // Parsed on the calling thread, so the posted runnable only delivers the ready map.
            final HashMap<String, String> params = toParams(json);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onCallBack(a, params);
                }
            });
        }

        @JavascriptInterface
        public void getNewsContentCallback(final String url) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Qualified with the outer instance, because the unqualified name would call
                    // this Bridge method again.
                    BPlusCWebView.this.getNewsContentCallback(url);
                }
            });
        }
    }
}
