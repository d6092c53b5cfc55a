/*
 * Implements the download connection over HttpURLConnection, keeping one live connection at a time
 * in conn. Timeouts and headers are stored on the object and applied on every connect. Connect
 * first drops any previous connection, then opens the URL, sets the headers and waits for the
 * status code. Only 200 and 206 count as success; on an IO or runtime exception the connection is
 * dropped and false is returned. getHeader and getInputStream read from the connection kept after
 * connect.
 */
package com.obletec.bplusc.httpservice.download.impl;

import com.obletec.bplusc.httpservice.download.connection.HttpConnectionInterface;
import com.obletec.bplusc.httpservice.download.connection.HttpMethod;
import com.obletec.bplusc.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述：HttpURLConnection上的下载连接。一个对象依次用于多次连接，新连接前断开上一个。
 */
public class HttpConnection implements HttpConnectionInterface {
    private static final String TAG = "HttpConnection";

    /**
     * Both timeouts default to 30 seconds until set.
     */
    private int connectTimeout = 30000;

    private int readTimeout = 30000;

    private Map headers = new HashMap();

    private HttpURLConnection conn;

    @Override
    public void setConnectTimeout(int millis) {
        connectTimeout = millis;
    }

    @Override
    public void setReadTimeout(int millis) {
        readTimeout = millis;
    }

    @Override
    public void setHeaders(Map headers) {
        // Null becomes an empty map, so the header loop in connect still works.
        this.headers = headers == null ? new HashMap() : headers;
    }

    @Override
    public boolean connect(String url, HttpMethod method) {
        disconnect();
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setRequestMethod(method.getName());
            for (Object key : headers.keySet()) {
                conn.setRequestProperty(String.valueOf(key), String.valueOf(headers.get(key)));
            }
            int status = conn.getResponseCode();
            Logger.info(TAG, "connect " + url + " status " + status);
            // Other statuses, such as 404, return false but leave conn open for getHeader.
            return status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_PARTIAL;
        }
        catch (IOException | RuntimeException e) {
            Logger.error(TAG, "connect " + url + " failed", e);
            disconnect();
            return false;
        }
    }

    @Override
    public String getHeader(String name) {
        return conn == null ? null : conn.getHeaderField(name);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (conn == null) {
            throw new IOException("not connected");
        }
        return conn.getInputStream();
    }

    @Override
    public void disconnect() {
        if (conn != null) {
            conn.disconnect();
            conn = null;
        }
    }
}
