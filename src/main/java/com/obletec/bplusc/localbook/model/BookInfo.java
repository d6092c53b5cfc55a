/*
 * Holds only the charge mode, a public mutable code set at construction.
 */
package com.obletec.bplusc.localbook.model;

/**
 * 描述：下载到本地的一本书的信息：计费方式（0免费，1按本，2按章）。
 */
public class BookInfo {
    public int chargeMode;

    public BookInfo(int chargeMode) {
        this.chargeMode = chargeMode;
    }
}
