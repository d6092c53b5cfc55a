/*
 * Runs each server request on a shared worker pool and parses the XML reply. The result code and
 * the parsed object go back to the caller's Handler as a message. Subclasses supply the message
 * type and the action name, and may override parsing, message layout or the form they build. Two
 * flags gate traffic: a static one that blocks new requests for every presenter, and a
 * per-instance one that mutes delivery. NetworkManager is told when each request starts and
 * finishes, so it can count requests in flight.
 */
package com.obletec.bplusc.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.presenter.result.DescriptionResult;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 描述：服务端请求的基类。请求在工作线程上以表单（参数和会话令牌）POST到服务器地址加请求名，
 * 应答为XML，根元素的code属性是结果码。结果送回调用者的Handler：what为请求类型，arg1为结果码，
 * obj为解析结果。无网络时结果码为-2，连接或应答出错时为-1。
 */
public abstract class AbsPresenter {
    private static final String TAG = "AbsPresenter";

    /**
     * An unbounded cached pool shared by every subclass, so concurrent requests are not limited.
     */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    /**
     * This is static, so switching it off stops new requests from all presenters. Requests already
     * running still deliver their results.
     */
    private static volatile boolean running = true;

    protected final Handler handler;

    /**
     * Once set, this is never reset, so a released presenter stays silent for good.
     */
    private volatile boolean released;

    protected AbsPresenter(Handler handler) {
        this.handler = handler;
    }

    /**
     * 为false时不再发出新的请求（应用退出时）
     */
    public static void setRunning(boolean isRunning) {
        running = isRunning;
    }

    /** 结果消息的what */
    protected abstract int getRequestType();

    /** 请求名，即服务器地址后的路径 */
    protected abstract String getAction();

    /**
     * 把应答的根元素转为结果对象，默认原样交出
     */
    protected Object parseResult(DescriptionResult root) {
        return root;
    }

    public void sendRequest(final Bundle params) {
        // When requests are off, the call returns silently and no message is ever delivered.
        if (!running) {
            return;
        }
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            // This -2 result is delivered at once on the calling thread, not on a worker.
            deliver(-2, null);
            return;
        }
        // This is paired with the finally block below, so the in-flight count stays balanced even
        // when the request throws.
        NetworkManager.getInstance().requestStarted();
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DescriptionResult root = post(getAction(), params);
                    // A missing or non-numeric code attribute raises NumberFormatException, which
                    // is caught below and turned into -1.
                    int code = Integer.parseInt(root.getAttribute("code"));
                    // parseResult runs on the worker thread. Any RuntimeException it throws also
                    // ends in a -1 result.
                    deliver(code, parseResult(root));
                }
                catch (IOException | RuntimeException e) {
                    Logger.error(TAG, getAction() + " failed", e);
                    deliver(-1, null);
                }
                finally {
                    NetworkManager.getInstance().requestFinished();
                }
            }
        });
    }

    /**
     * 丢弃尚未返回的结果
     */
    public void release() {
        released = true;
    }

    protected void deliver(int code, Object result) {
        // This may run on a worker thread. sendMessage queues the result onto the handler's own
        // looper thread.
        if (handler != null && !released) {
            handler.sendMessage(obtainMessage(code, result));
        }
    }

    /**
     * 结果消息，子类可另行组织
     */
    protected Message obtainMessage(int code, Object result) {
        // arg1 carries the result code, and arg2 is always 0 here.
        return Message.obtain(handler, getRequestType(), code, 0, result);
    }

    /**
     * 在当前线程上发出请求action，返回应答的根元素
     */
    public static DescriptionResult post(String action, Bundle params) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.getServerUrl() + action).openConnection();
        try {
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            StringBuilder form = new StringBuilder();
            // The session token is always tried first. A null token is skipped by append.
            append(form, "token", ErrorMessages.getToken());
            if (params != null) {
                for (String key : params.keySet()) {
                    Object value = params.get(key);
                    // A Map value becomes HTTP request headers, not form fields, and its key is
                    // dropped.
                    if (value instanceof Map) {
                        for (Map.Entry<?, ?> header : ((Map<?, ?>) value).entrySet()) {
                            conn.setRequestProperty(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
                        }
                    }
                    else if (value instanceof List) {
                        // Each list item repeats the key: a list ["a","b"] under ids gives
                        // ids=a&ids=b.
                        for (Object item : (List<?>) value) {
                            append(form, key, item);
                        }
                    }
                    else if (value instanceof CharSequence || value instanceof Number || value instanceof Boolean) {
                        append(form, key, value);
                    }
                }
            }
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // HttpURLConnection throws IOException here for an HTTP error status, so such replies
            // end in a -1 result.
            InputStream in = conn.getInputStream();
            try {
                return DescriptionResult.parse(in);
            }
            finally {
                in.close();
            }
        }
        finally {
            // The connection is always released, whether parsing succeeds or fails.
            conn.disconnect();
        }
    }

    private static void append(StringBuilder form, String key, Object value) throws IOException {
        if (value == null) {
            return;
        }
        // A separator goes only between pairs, so if the token was skipped the first parameter has
        // none.
        if (form.length() > 0) {
            form.append('&');
        }
        // Both key and value are UTF-8 URL-encoded: "a b&c" becomes "a+b%26c".
        form.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
    }
}
