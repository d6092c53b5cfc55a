/*
 * Builds and posts status-bar notifications about downloads. showNotification and
 * updateDownloadNotification map a DownloadStatus ordinal to a status text and build a
 * PendingIntent to a screen suited to the item. They post through sendNotification, using the
 * NotificationType ordinal as the notification id, so a later notification of the same type
 * replaces the earlier one. builder places notifications on a "download" channel from API 26 on.
 * The STARTING and FINISH statuses also switch DownloadContentController's downloading flag. The
 * public methods are static synchronized, so their calls never run at the same time.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;

import com.obletec.bplusc.database.BookDbContract;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.downloadmanager.DownloadFileList;
import com.obletec.bplusc.httpservice.download.AppContext;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.plugin.FontManagement;
import com.obletec.bplusc.plugin.PluginInfo;
import com.obletec.bplusc.plugin.PluginStatus;
import com.obletec.bplusc.plugin.TTSManagement;
import com.obletec.bplusc.reader.ui.mainscreen.SMS_wakeup;
import com.obletec.bplusc.util.ErrorMessages;
import com.mirotra.client.R;

import java.util.HashMap;

/***********************************************************************//**
 * 通知类.
 *
 **************************************************************************/
public final class DownloadNotifier {
	
	/**
	 * Holds whichever manager sendNotification or cancelNotification fetched last; both fetch it
	 * again on every call.
	 */
	private static NotificationManager notificationManager = null;
	
	/**
	 * Set to the record id of the last book passed to showNotification;
	 * updateDownloadNotification leaves it unchanged.
	 */
	public static String lastRecordId = null;

	/**
	 * 发送通知信息
	 */
	private static synchronized void sendNotification(Notification notification, Context context, int notificationId) {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(notificationId, notification);
	}

	/**
	 * 通知的Builder；Android 8起通知归入下载通知频道
	 */
	private static Notification.Builder builder(Context context) {
		// Below API 26 notifications have no channel. From 26 on, creating a channel with an id
		// that already exists does not reset its importance, so doing this before every
		// notification keeps any settings the user changed.
		if (Build.VERSION.SDK_INT < 26) {
			return new Notification.Builder(context);
		}
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
				"download", context.getString(R.string.notification_download), NotificationManager.IMPORTANCE_LOW));
		return new Notification.Builder(context, "download");
	}

	/**
	 * 取消所有状态栏通知
	 */
	public static synchronized void cancelAllNotifications(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	/**
	 * 取消状态栏指定通知
	 */
	public static synchronized void cancelNotification(Context context, int notificationId) {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notificationId);
	}
	
	/**
	 * 显示下载通知
	 */
	public static synchronized void showNotification(Context context, BookRecord sourceBook,
					int statusValue, NotificationType notificationType) {
		
		// Recorded before anything else in the method, from the book's numeric id.
		lastRecordId = Integer.toString(sourceBook.id);
		
		// statusValue must be a valid DownloadStatus ordinal. Statuses other than the five listed
		// leave desc null.
		DownloadStatus status = DownloadStatus.values()[statusValue];
		
		String desc = null;
		
		switch (status) {
		case DOWNLOAD_STARTING:
			desc = context.getString(R.string.notification_download_2);
			DownloadContentController.setDownloading(true);
			break;
		case DOWNLOAD_PAUSE:
			desc = context.getString(R.string.download_stop);
			break;
		case DOWNLOAD_WAIT:
			desc = context.getString(R.string.downloading_status_waiting);
			break;
		case DOWNLOAD_FINISH:
			desc = context.getString(R.string.downloaded);
			DownloadContentController.setDownloading(false);
			break;
		case DOWNLOAD_FAIL:
			desc = context.getString(R.string.network_error_hint);
			break;
		default:
			break;
		}
		
		StringBuffer informationText = new StringBuffer();
		
		Intent intent = new Intent();
		
		// The first two characters of contentId choose the category. For example "03…" parses to
		// 3, which gives the fonts title and an intent to FontManagement. Prefixes other than 2, 3
		// and 4 leave type as the two raw characters and the intent without a target.
		String type = sourceBook.contentId.substring(0, 2);
		if (type != null && !"".equals(type)) {
			int content_type = Integer.parseInt(type);
			//插件下载通知信息应该跳转到插件管理界面
			switch(content_type){
				case 2:type = context.getString(R.string.plugin_manage_title); 
					intent = new Intent(context, PluginInfo.class);
					intent.putExtra("PLUGIN_ID_TAG", sourceBook.contentId);
				     // Only a starting download tells the plugin screen that the plugin is
				     // downloading.
				     if(DownloadStatus.DOWNLOAD_STARTING == status)
				     {                             
				           intent.putExtra("PLUGINSTATUS", PluginStatus.DOWNLOADING.ordinal());
				     }						
					break;
				case 3:type = context.getString(R.string.fonts_manage_title);
					intent = new Intent(context, FontManagement.class);	
					break;
				case 4:type = context.getString(R.string.tts_manage_title);
					intent = new Intent(context, TTSManagement.class);	
					break;
				default:
					break;
			}
		}
		
		// Here contentName is parsed as an int and used as a string resource id for the display
		// name.
		int nameResId = Integer.parseInt(sourceBook.contentName);
		String name = context.getString(nameResId);
		
		// Shown as category, name and status, separated by two spaces each.
		informationText.append(type).append("  ").append(name).append("  ").append(desc);
		
		String contentTitle = context.getString(R.string.notification_download);
		
		// SINGLE_TOP with CLEAR_TOP reuses an existing instance of the target screen and removes
		// the screens above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// The request code is the notification type's ordinal. With FLAG_UPDATE_CURRENT, a
		// matching pending intent that already exists gets the new extras instead of a new one
		// being made. FLAG_IMMUTABLE stops the receiver from changing the intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				context, notificationType.ordinal(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification notification = builder(context).setSmallIcon(R.drawable.cmcc_mainmenu_mobilereader_download).setTicker(informationText.toString())
				.setWhen(System.currentTimeMillis()).setContentTitle(contentTitle).setContentText(informationText.toString()).setContentIntent(pendingIntent).build();

		// Assigning flags outright replaces whatever the builder set, leaving only auto-cancel, so
		// a tap dismisses the notification.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
		sendNotification(notification, context, notificationType.ordinal());
	}
	
	/** 显示下载状态栏通知 */
	public static synchronized void showDownloadStatusNotification(
			Context context, int statusIndex) {

		// This local manager hides the static field, which stays unchanged here.
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		String alertInfo = null;
		// 正在下载
		if (statusIndex == DownloadStatus.DOWNLOAD_STARTING.ordinal()) {
			HashMap<String, String> downloadContentHashmap = null;
			String requestUrl = downloadContentHashmap
					.get("URL");
			String str = requestUrl;
			if (str.contains(";")) {
				str = str.substring(0, str.lastIndexOf(";"));
			} else if (str.contains("?")) {
				str = str.substring(0, str.indexOf("?"));
			}
			String suffix = str.substring(str.lastIndexOf("."));
			String downloadName = downloadContentHashmap
					.get("contentName") + suffix;
			alertInfo = context.getResources().getString(R.string.downloading) + downloadName;
		}
		// 下载完毕
		else {
			// Every status index other than STARTING gets the "downloaded" text.
			alertInfo = context.getResources()
					.getString(R.string.downloaded);
		}
		// 提示图标
		int icon = R.drawable.cmcc_mainmenu_mobilereader_download;
		// 在Staus Bar上显示的提示文字
		CharSequence tickerText = alertInfo;
		// 通知时间
		long when = System.currentTimeMillis();
		// 通知实例
		Notification.Builder notification = builder(context).setSmallIcon(icon).setTicker(tickerText).setWhen(when);

		// 显示的标题
		CharSequence contentTitle = context.getResources().getString(
				R.string.app_name);
		// 点击了通知后显示内容
		CharSequence contentText = alertInfo;

		// A tap always opens the download list, whatever the status.
		Intent notificationIntent = new Intent(context, DownloadFileList.class);

		PendingIntent contentIntent = PendingIntent.getActivity(context,
				NotificationType.NOTIFICATION_DOWNLOAD.ordinal(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		notification.setContentIntent(contentIntent);

		notification.setContentTitle(contentTitle).setContentText(contentText);

		notification.setAutoCancel(true);

		// Posts directly rather than through sendNotification. It uses the NOTIFICATION_DOWNLOAD
		// id, so it replaces a download notification posted by the other methods, and they replace
		// it in turn.
		notificationManager.notify(NotificationType.NOTIFICATION_DOWNLOAD.ordinal(),
				notification.build());
	}
	
	
	/**
	 * 更新下载通知
	 */
	public static synchronized void updateDownloadNotification(Context context, BookRecord sourceBook, 
						int statusValue, NotificationType notificationType) {
		
		// Returns without posting when the book, its title or the context is null.
		if(null == sourceBook || null == sourceBook.title || null == context){
			return;
		}
		
		DownloadStatus status = DownloadStatus.values()[statusValue];
		
		String desc = null;
		switch (status) {
		case DOWNLOAD_STARTING:
			// Study files whose contentType is not "7" get a text chosen from the file extension
			// when contentType has more than one character. For example "notes.docx" yields
			// ".docx", which contains "doc", so the downloading text is used, while "lesson.mp4"
			// gets the study-file text. Non-study files and type "7" get notification_download_1.
			if(sourceBook.studyFile && !sourceBook.contentType.equalsIgnoreCase("7")){
				if(sourceBook.contentType.length() > 1){
					String fileName = sourceBook.fileName;
					String fileType = fileName.substring(fileName.lastIndexOf("."));
					if(fileType.contains("pdf") || fileType.contains("doc") || fileType.contains("docx") || fileType.contains("xls")
							|| fileType.contains("ppt") || fileType.contains("txt")){
						desc = context.getString(R.string.downloading);
					}else{
						desc = context.getString(R.string.downloading_study_file);
					}
				}else{
					desc = context.getString(R.string.downloading);
				}
			}else{
				desc = context.getString(R.string.notification_download_1);
			}

			// Marked as downloading whichever of the three texts above was chosen.
			DownloadContentController.setDownloading(true);
			break;
		case DOWNLOAD_PAUSE:
			desc = context.getString(R.string.download_stop);
			break;
		case DOWNLOAD_WAIT:
			desc = context.getString(R.string.downloading_status_waiting);
			break;
		case DOWNLOAD_FINISH:
			desc = context.getString(R.string.downloaded);
			DownloadContentController.setDownloading(false);
			
			// A finished item of content type "1" also triggers a finish broadcast carrying its
			// content id. It is sent through ErrorMessages' context and skipped when that context
			// is null.
			if ("1".equals(sourceBook.contentType)) {
				Intent finishIntent = new Intent("action_download_finishcom.mirotra.client");
				finishIntent.putExtra("contentID", sourceBook.contentId);
				Context c = ErrorMessages.getContext();
				if (c != null)
					ErrorMessages.getContext().sendBroadcast(finishIntent);
			}
			break;
		case DOWNLOAD_FAIL:
			desc = context.getString(R.string.network_error_hint);
			break;
		default:
			break;
		}
		
		// Call this before contentType is read again: buildDownloadIntent sets the record's
		// contentType to "0" when it is null.
		Intent intent = buildDownloadIntent(context, statusValue, sourceBook);

		PendingIntent pendingIntent = PendingIntent.getActivity(
				context, notificationType.ordinal(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		StringBuffer informationText = new StringBuffer();
		
		// multiBookDownload and useBookName act once: each is cleared here after use, so the next
		// update for the same record goes back to the plain title.
		if (sourceBook.multiBookDownload) {
			informationText.append(sourceBook.title).append(context.getString(R.string.multibooks_download_notification));
			sourceBook.multiBookDownload = false;
		} else {
			String titleStr;
			if (sourceBook.useBookName && sourceBook.contentName != null) {
				titleStr = sourceBook.contentName;
				sourceBook.useBookName = false;
			} else {
				titleStr = sourceBook.title;
			}
			// The title is wrapped in 《 》 and followed by a space. For example, if formatName
			// returns " Foo ", the text becomes "《Foo》 " and desc is appended after it.
			if (titleStr != null && AppContext.formatName(titleStr) != null) {
				informationText.append("\u300a").append(AppContext.formatName(titleStr).trim()).append("\u300b");
			}
			informationText.append(" ");
		}
		
		String contentTitle = context.getString(R.string.notification_download);

		Notification notification = builder(context).setSmallIcon(R.drawable.cmcc_mainmenu_mobilereader_download).setTicker(informationText.toString() + desc)
				.setWhen(System.currentTimeMillis()).setContentTitle(contentTitle).setContentText(informationText.toString() + desc).setContentIntent(pendingIntent).build();

		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
		sendNotification(notification, context, notificationType.ordinal());
	}
	
	/**
	 * Builds the SMS_wakeup intent for a tap. Extras that describe the content are added only for
	 * a finished download, chosen by the numeric content type. Every intent also gets
	 * jump_newspaper for type 7 or jump_loading for any other type.
	 */
	private static Intent buildDownloadIntent(Context context, int statusValue, BookRecord sourceBook) {
		Intent intent = new Intent(context, SMS_wakeup.class);
		if (sourceBook.contentType == null) {
			// 默认内容类型
			sourceBook.contentType = "0";
		}
		int type = -1;
		try {
			// A contentType that does not parse leaves type at -1, which matches no case, so only
			// the finish flags and jump_loading are added.
			type = Integer.valueOf(sourceBook.contentType);
		} catch(Exception e) {
			
		}
		if (statusValue == DownloadStatus.DOWNLOAD_FINISH
				.ordinal()) {
			intent.putExtra("is_download_finish", true);
			intent.putExtra("is_from_notification", true);
			switch (type) {
			case 1:
				intent.putExtra(
						"notification_contentType",
						1);
				intent.putExtra("CONTENT_ID_TAG",
						sourceBook.contentId);
				intent.putExtra("BOOKNAME_TAG",
						sourceBook.contentName);
				intent.putExtra("PATH",
						sourceBook.filePath);
				intent.putExtra("CHAPTER_ID_TAG",
						sourceBook.chapterId);
				intent.putExtra("CHAPTER_NUM_TAG",
						sourceBook.chapterNum);
				intent.putExtra("DOWNLOAD_FLAG",
						true);
				intent.putExtra("BIG_LOGO_TAG",
						sourceBook.coverUrl);
				intent.putExtra("COME_FROM_OFFLINE",
						true);
				break;
			case 2:
			// Types 2 and 6 share the same extras and both report notification_contentType 2.
			case 6:
				intent.putExtra(
						"notification_contentType",
						2);
				intent.putExtra("BOOKNAME_TAG",
						sourceBook.contentName);
				intent.putExtra("CONTENT_ID_TAG",
						sourceBook.contentId);
				intent.putExtra("CHAPTER_ID_TAG",
						sourceBook.chapterId);
				intent.putExtra(
						"CHAPTER_NAME_TAG",
						sourceBook.chapterName);
				intent.putExtra("DOWNLOAD_FLAG",
						true);
				intent.putExtra("BIG_LOGO_TAG",
						sourceBook.coverUrl);
				intent.putExtra("COME_FROM_OFFLINE",
						true);
				intent.putExtra("NotifyFlag",
						true);
				break;
			case 3:
				intent.putExtra(
						"notification_contentType",
						3);
				intent.putExtra("CONTENT_ID_TAG",
						sourceBook.contentId);
				intent.putExtra("BOOKNAME_TAG",
						sourceBook.contentName);
				intent.putExtra("CHAPTER_NUM_TAG",
						sourceBook.chapterNum);
				intent.putExtra("DOWNLOAD_FLAG",
						true);
				intent.putExtra("BIG_LOGO_TAG",
						sourceBook.coverUrl);
				intent.putExtra("COME_FROM_OFFLINE",
						true);
				break;
			case 5:
				intent.putExtra(
						"notification_contentType",5);
				intent.putExtra("CONTENT_ID_TAG",
						sourceBook.contentId);
				intent.putExtra("CHAPTER_ID_TAG",
						sourceBook.chapterId);
				intent.putExtra(
						"CHAPTER_NAME_TAG",
						sourceBook.chapterName);
				intent.putExtra("CHAPTER_NUM_TAG",
						sourceBook.chapterNum);
				intent.putExtra("BOOKNAME_TAG",
						sourceBook.contentName);
				intent.putExtra("DOWNLOAD_FLAG",
						true);
				intent.putExtra("BIG_LOGO_TAG",
						sourceBook.coverUrl);
				intent.putExtra("COME_FROM_OFFLINE",
						true);
				//组装简介
				String desc = "";
				String contentID = sourceBook.contentId;
				String chapterID = sourceBook.chapterId;
				String param = sourceBook.contentType;
				String condictionTmp = "content_id=? and chapter_id=? and content_type=?";
				Cursor cursor = null;
				// Looks up the stored description of the row that matches content id, chapter id
				// and content type. The first row wins, and desc stays empty when there is no row
				// or the query returns null.
				cursor = context.getContentResolver().query(
				BookDbContract.CONTENT_URI, new String[]{
				"desc" },
				condictionTmp, new String[]{
				String.valueOf(contentID), String.valueOf(chapterID), String.valueOf(param) }, null);
				if(null != cursor){
					if (cursor.getCount() > 0) {
						// On a fresh cursor, moveToNext moves to the first row.
						cursor.moveToNext();
						desc = cursor.getString(cursor
						.getColumnIndex("desc"));
					}
					cursor.close();
				}
				intent.putExtra("BOOK_DESC_TAG",	desc);
				break;
			case 7:
				intent.putExtra("PATH",
						sourceBook.filePath);
				intent.putExtra("BOOKNAME_TAG",
						sourceBook.contentName);
				break;
			default:
				break;

			}
		}
		// This check runs for every status, not only FINISH.
		if (type == 7) {
			intent.putExtra("jump_newspaper", true);
		} else {
			intent.putExtra("jump_loading", true);
		}
		// setFlags replaces all flags, so this intent carries SINGLE_TOP alone, without the
		// CLEAR_TOP that showNotification adds.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}
}
