/*
 * Holds one constant Boolean flag, fixed to false.
 */
package com.obletec.bplusc.httpservice.config;

/**
 * 描述：网络和存储部分的调试日志开关
 */
public final class HttpConfig {
    public static final Boolean debugEnabled = Boolean.FALSE;

    private HttpConfig() {
    }
}
