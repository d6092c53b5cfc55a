// Stand-in for the outside network SDK's request queue; not the vendor's code.
package com.ophone.network.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Requests run one after another on a background thread over HttpURLConnection. */
public class HttpService {
    private static HttpService instance;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "HttpService");
        thread.setDaemon(true);
        return thread;
    });

    private HttpService() {
    }

    public static synchronized HttpService getInstance() {
        if (instance == null) {
            instance = new HttpService();
        }
        return instance;
    }

    public void addRequest(HttpRequest request) {
        worker.execute(request::run);
    }
}
