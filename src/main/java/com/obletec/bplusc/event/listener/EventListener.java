/*
 * Callback that takes an integer event id, such as DrmManager's refusal event.
 */
package com.obletec.bplusc.event.listener;

/**
 * 描述：事件的接收者，id为事件编号
 */
public interface EventListener {
    void onEvent(int id);
}
