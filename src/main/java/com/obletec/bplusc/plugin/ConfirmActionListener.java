/*
 * Receives the integer action code once the user confirms a prompt.
 */
package com.obletec.bplusc.plugin;

/**
 * 描述：确认框确认后的处理，action为要做的事（如1取消下载并删除已下载的文件，2删除已安装的文件）
 */
public interface ConfirmActionListener {
    void onConfirmAction(int action);
}
