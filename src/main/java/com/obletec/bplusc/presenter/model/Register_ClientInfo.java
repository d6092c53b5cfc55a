/*
 * Immutable result of an update check: the download address of a newer version and whether the
 * update is forced. Both are fixed at construction, and the class is Serializable with a fixed
 * serialVersionUID.
 */
package com.obletec.bplusc.presenter.model;

import java.io.Serializable;

/**
 * 描述：升级检查应答中的客户端信息：新版本的下载地址，以及是否强制升级
 */
public class Register_ClientInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String updateUrl;

    private final boolean forceUpdate;

    public Register_ClientInfo(String updateUrl, boolean forceUpdate) {
        this.updateUrl = updateUrl;
        this.forceUpdate = forceUpdate;
    }

    /** 新版本的下载地址，没有时为null */
    public String getUpdateUrl() {
        return updateUrl;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }
}
