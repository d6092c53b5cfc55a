/*
 * Requests the user's personal info from the configured server and processes the reply.
 * requestPersonInfo sends an HTTP request whose response comes back to PersonInfoHandler as
 * message 200. The handler calls parsePersonInfo, which pulls the JSON out of the XML body element
 * and passes it to handleUserJson. handleUserJson either raises the 7071 session-timeout dialog,
 * or stores the user name and avatar URL in AppConfig and starts an avatar download when no cached
 * image is found. The download result returns to the same handler as message 1, which is checked
 * against avatarUrl.
 */
package com.obletec.bplusc.login;

import android.os.Bundle;
import android.os.Handler;
import android.util.Xml;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.download.AppContext;
import com.obletec.bplusc.httpservice.request.HttpRequestType;
import com.obletec.bplusc.view.ErrorDialog;
import com.obletec.bplusc.presenter.DownloadPresenter;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtils;
import com.ophone.network.http.HttpRequest;
import com.ophone.network.http.HttpService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 功能：个人信息请求管理
 */
public final class PersonInfoManager {
    /**
     * One handler serves both the info request and avatar downloads, telling them apart by message
     * code.
     */
    private Handler handler = new PersonInfoHandler(this);

    public final void requestPersonInfo() {
        String requestMsg = host() + "/hybc/p/personInfo_hyd.jsp?vt=3";
        // 日志中不输出tokenid
        String loggedMsg = appendEnterpriseId(requestMsg);
        requestMsg = appendToken(requestMsg);
        requestMsg = appendEnterpriseId(requestMsg);
        Logger.info("dev_two", "requestPersonMsg:" + loggedMsg);
        Logger.info("personalInfo", "requestPersonMsg:" + loggedMsg);
        HttpRequest request = new HttpRequest(200, requestMsg, handler);
        HttpService httpService = HttpService.getInstance();
        httpService.addRequest(request);
    }

    /**
     * Returns true when the whole document is read and no body element reports a timeout,
     * including when there is no body at all. Returns false for null input, a parser or IO error,
     * or a body whose JSON signals a timeout. Despite its name, isTimeOut holds handleUserJson's
     * result, which is true when the session has not timed out.
     */
    boolean parsePersonInfo(final byte[] msg) {
        boolean isTimeOut = false;
        XmlPullParser pullParser = Xml.newPullParser();// 取得解析器
        if (msg != null) {
            ByteArrayInputStream msb = new ByteArrayInputStream(msg);
            try {
                // InputStreamReader without a charset decodes with the platform default.
                pullParser.setInput(new InputStreamReader(msb));
                int event = pullParser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    switch (event) {
                        case XmlPullParser.START_TAG:
                            if (pullParser.getName().equals("body")) {
                                // nextText returns the body element's text content, which is
                                // expected to be a JSON object.
                                String jsonStr = pullParser.nextText();
                                isTimeOut = handleUserJson(jsonStr);
                                if (!isTimeOut) {
                                    return false;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    event = pullParser.next();
                }

                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns false only when the user is authenticated and userTimeout is "1". It returns true
     * when not authenticated (nothing is updated), on success, and when the JSON fails to parse.
     */
    private boolean handleUserJson(final String jsonStr) {
        boolean checkTimeOutSuccess = true;// 登录是否过期
        try {
            String userStr = "";
            JSONObject jUserStr = new JSONObject(jsonStr);
            if (LoginModel.isAuthenticated()) {
                userStr = jUserStr.optString("userTimeout");

                if ("1".equals(userStr)) {
                    Logger.debug("dev_four",
                            "[RequestPersonInfo] resendPersonMsg");
                    // The 7071 dialog is shown only if one is not already showing. ResendListener
                    // re-sends the request when the user confirms.
                    if (!ErrorDialog.isDialogShowing(ErrorMessages.getContext())) {
                        ErrorDialog errorDialog = new ErrorDialog(
                                ErrorMessages.getContext());
                        errorDialog.showError("7071",
                                new ResendListener(this));
                    }
                    checkTimeOutSuccess = false;
                } else {
                    String userName = jUserStr.optString("userName");
                    // An empty or missing userName falls back to the URL-decoded MSISDN; for
                    // example, "a%20b" is stored as "a b".
                    if (!"".equals(userName)) {
                        AppConfig.setUserName(userName);
                    } else {
                        if (LoginModel.getEncodedMsisdn() != null) {
                            try {
                                AppConfig.setUserName(URLDecoder
                                        .decode(LoginModel.getEncodedMsisdn(),
                                                "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // getString throws JSONException when userHead is missing. The catch below
                    // then skips the rest of this branch, and the method still returns true.
                    String img = jUserStr.getString("userHead");
                    if ((img != null) && !"".equals(img)) {
                        // A relative path gets the host prefix. "/img/a.png" becomes host +
                        // "/img/a.png", then enterpriseId is appended.
                        if (!img.contains(host())) {
                            img = host() + img;
                        }
                        avatarUrl = appendEnterpriseId(img);
                        AppConfig.setAvatarUrl(avatarUrl);
                        AppConfig.save();
                        // A download is started only when no cached file matches. Its completion
                        // arrives at the handler as message 1.
                        if (findCachedFile(avatarUrl) == null) {
                            downloadAvatar(avatarUrl);
                        }
                    }
                    AppConfig.save();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }

        return checkTimeOutSuccess;
    }

    /**
     * The URL of the most recent avatar request. PersonInfoHandler compares download results
     * against it, so it is replaced before the download starts.
     */
    String avatarUrl = "";

    /**
     * A null URI is ignored. AppContext.getInstance() is called only for its effect; the result is
     * unused.
     */
    public final void downloadAvatar(final String uri) {
        if (uri != null) {
            AppContext.getInstance();

            Bundle data = new Bundle();
            data.putString("url", uri);
            DownloadPresenter downloadPresenter = new DownloadPresenter(
                    handler, HttpRequestType.DOWNLOAD_IMAGE_HTTP);
            downloadPresenter.sendRequest(data);
        }
    }

    /**
     * Returns the first file in the images directory whose name contains the cache name derived
     * from the URI, in listFiles order. If the directory does not exist, it is created and null is
     * returned. A null cache name also gives null.
     */
    public static File findCachedFile(final String uri) {
        String path = AppContext.getCacheFileName(uri);
        if (path != null) {
            File imgFile = new File(StorageUtils.getImagesDir());
            if (imgFile.exists()) {
                File[] files = imgFile.listFiles();
                if (files == null) {
                    return null;
                }
                for (File file : files) {
                    if (file.getName().contains(path)) {// 找缓存文件里是否有该文件
                        return file;
                    }
                }
            } else {
                imgFile.mkdirs();
            }
        }
        return null;
    }

    /** 个人信息的站点：服务器地址的设置，不带末尾的“/” */
    private static String host() {
        String url = AppConfig.getServerUrl();
        // Only one trailing slash is removed: "a//" becomes "a/".
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private static String appendToken(final String url) {
        String appendUrl = url;
        String token = ErrorMessages.getToken();
        // A null or empty token leaves the URL unchanged.
        if (token != null && !token.equalsIgnoreCase("")) {

            // No '?' adds '?'. A URL ending in '?' gets no separator. Anything else gets '&'. So
            // "x" becomes "x?tokenid=t" and "x?a=1" becomes "x?a=1&tokenid=t".
            if (!appendUrl.contains("?")) {
                appendUrl += "?";
            } else if (!appendUrl.endsWith("?")) {
                appendUrl += "&";
            }
            appendUrl += "tokenid=" + token;
        }
        return appendUrl;
    }

    private static String appendEnterpriseId(final String url) {
        String appendUrl = url;

        // The same separator rule as appendToken. Unlike the token, enterpriseId is appended
        // whether or not it has a value.
        if (!appendUrl.contains("?")) {
            appendUrl += "?";
        } else if (!appendUrl.endsWith("?")) {
            appendUrl += "&";
        }
        appendUrl += "enterpriseId=" + ErrorMessages.enterpriseId;

        return appendUrl;
    }
}
