/*
 * A reusable download connection: set timeouts and headers first, then connect, read headers and
 * body from that connection, and disconnect when done.
 */
package com.obletec.bplusc.httpservice.download.connection;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 描述：下载用的HTTP连接：设好超时和请求头后连接，再读应答头和内容
 */
public interface HttpConnectionInterface {
    void setConnectTimeout(int millis);

    void setReadTimeout(int millis);

    /** 下次连接带的请求头 */
    void setHeaders(Map headers);

    /**
     * 连接url，应答为200或206时返回true
     */
    boolean connect(String url, HttpMethod method);

    /** 应答头，没有时为null */
    String getHeader(String name);

    InputStream getInputStream() throws IOException;

    /** 断开当前连接 */
    void disconnect();
}
