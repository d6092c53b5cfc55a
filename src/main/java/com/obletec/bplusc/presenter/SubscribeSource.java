/*
 * Lists where a subscribe request comes from; the constant's name is sent as the source field.
 */
package com.obletec.bplusc.presenter;

/**
 * 描述：订购请求从哪里发出，随请求送出（source）
 */
public enum SubscribeSource {
    BOOK_READER
}
