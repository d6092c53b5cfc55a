/*
 * Holds one shared server notice string in a mutable static field.
 */
package com.obletec.bplusc.httpservice.response;

/**
 * 描述：服务端在应答中给出的提示文字
 */
public final class ServerMessages {
    /** 最近一次登录应答中的提示文字（如平台升级的说明），没有时为null */
    public static String serverMessage;

    private ServerMessages() {
    }
}
