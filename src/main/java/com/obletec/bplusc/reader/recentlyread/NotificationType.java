package com.obletec.bplusc.reader.recentlyread;

/***********************************************************************//**
 * 通知状态枚举.
 *
 **************************************************************************/
public enum NotificationType {

	/** 下载 */
	NOTIFICATION_DOWNLOAD,
	/** 我的空间消息 */
	NOTIFICATION_MYSPACEMESSAGE,
	/** 我的空间自动预定 */
	NOTIFICATION_MYSPACERESERVE,
	/** 插件下载 */
	NOTIFICATION_DOWNLOAD_PLUGIN;
}
