/*
 * Process-wide static push flags, not synchronized; both stay false until something sets them.
 */
package com.obletec.bplusc.gexin;

/**
 * 描述：推送的状态：推送服务是否已启动（sdkInitialized），客户端标识是否已与帐号绑定（clientIdBound）。
 * 构建中没有推送服务，两者保持false，退出时据此上报推送状态。
 */
public final class GexinSdkMsgReceiver {
    public static boolean sdkInitialized;

    public static boolean clientIdBound;

    private GexinSdkMsgReceiver() {
    }
}
