/*
 * Describes one outgoing request. requestType and action are fixed at construction, form fields
 * are added through put, and getParams copies those fields into a Bundle.
 */
package com.obletec.bplusc.presenter.nativerequest;

import android.os.Bundle;

import com.obletec.bplusc.httpservice.download.DownloadBehaviour;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 描述：发往服务端的一个请求：请求名、表单字段和应答消息的what（请求类型号）。随应答一起交回
 * （消息数据的reqInfo），接收者由它知道应答属于哪个请求。
 */
public class NativeRequest implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private final int requestType;

    private final String action;

    /**
     * LinkedHashMap keeps fields in the order they were first put; putting an existing key again
     * replaces its value without moving it.
     */
    private final LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();

    private DownloadBehaviour _behaviour;

    private boolean cloudHandler;

    private boolean ordered = true;

    public NativeRequest(int requestType, String action) {
        this.requestType = requestType;
        this.action = action;
    }

    /** 应答消息的what */
    public int getRequestType() {
        return requestType;
    }

    /** 请求名，即服务器地址后的路径 */
    public String getAction() {
        return action;
    }

    /**
     * 设一个表单字段，值为null时不送
     */
    public NativeRequest put(String key, String value) {
        if (value != null) {
            fields.put(key, value);
        }
        // Returns this so that calls can be chained, as in put("a", x).put("b", y).
        return this;
    }

    /** 表单字段 */
    public Bundle getParams() {
        // Builds a new Bundle on every call, so changes to the returned Bundle do not reach the
        // fields map.
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            bundle.putString(field.getKey(), field.getValue());
        }
        return bundle;
    }

    /** 请求方式，用户发起的普通下载为null */
    public DownloadBehaviour get_behaviour() {
        return _behaviour;
    }

    /** 是否由云端书架发起 */
    public boolean isCloudHandler() {
        return cloudHandler;
    }

    /** 是否由用户发起（提示下载开始） */
    public boolean isOrdered() {
        return ordered;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy: the clone shares the same fields map, so a put on
        // either object is seen by both.
        return super.clone();
    }
}
