/*
 * Kinds from NetworkManager.getNetworkType, which returns null for none.
 */
package com.obletec.bplusc.httpservice.network;

/**
 * 描述：当前连接的网络种类：WLAN，或移动网络的net/wap接入点
 */
public enum NetworkType {
    WIFI,
    MOBILE_NET,
    MOBILE_WAP
}
