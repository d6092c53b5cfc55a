// Stand-in for the outside network SDK's request; not the vendor's code.
package com.ophone.network.http;

import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** A GET whose answer goes to a Handler. */
public class HttpRequest {
    private final int id;
    private final String url;
    private final Handler handler;

    public HttpRequest(int id, String url, Handler handler) {
        this.id = id;
        this.url = url;
        this.handler = handler;
    }

    /** Sends message id: arg1 the HTTP status (-1 when there was none), obj the body (null unless 2xx). */
    void run() {
        int status = -1;
        byte[] body = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                status = connection.getResponseCode();
                if (status / 100 == 2) {
                    try (InputStream in = connection.getInputStream()) {
                        body = in.readAllBytes();
                    }
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException ex) {
            body = null;
        }
        handler.obtainMessage(id, status, 0, body).sendToTarget();
    }
}
