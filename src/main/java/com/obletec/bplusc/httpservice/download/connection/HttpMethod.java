/*
 * Maps request methods to HTTP names; only GET exists, sent by connect.
 */
package com.obletec.bplusc.httpservice.download.connection;

/**
 * 描述：下载连接的请求方法
 */
public enum HttpMethod {
    HTTP_GET("GET");

    private final String name;

    HttpMethod(String name) {
        this.name = name;
    }

    /** HTTP里的方法名 */
    public String getName() {
        return name;
    }
}
