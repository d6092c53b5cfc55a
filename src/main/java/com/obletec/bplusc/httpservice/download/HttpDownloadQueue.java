/*
 * Runs file downloads one after another on a single background thread, resuming from partial files
 * with HTTP Range requests of up to 819200 bytes and reporting progress to a caller-supplied
 * handler. handleRequest runs on the caller's thread; it updates the record's status, echoes it to
 * notifyHandler, and posts the request to workHandler with what = url.hashCode(), so later pause
 * or delete requests can find or remove it by URL. startDownload opens a ranged connection and
 * runDownload must then read it, appending to the local file and re-posting the request at the
 * front of the queue until the Content-Range total is reached. Static volatile flags carry pause,
 * all-pause and delete requests from handleRequest into the read loop. Update downloads also save
 * their byte offset in a Properties file so they can resume.
 */
package com.obletec.bplusc.httpservice.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.database.form.ChapterData;
import com.obletec.bplusc.drm.DrmManager;
import com.obletec.bplusc.event.listener.EventListener;
import com.obletec.bplusc.httpservice.download.connection.HttpConnectionInterface;
import com.obletec.bplusc.httpservice.download.connection.HttpMethod;
import com.obletec.bplusc.httpservice.download.impl.HttpConnection;
import com.obletec.bplusc.httpservice.request.HttpRequestType;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Passes itself as the listener argument to DrmManager.requestDrm in startDownload; onEvent reacts
 * to the event ids it receives.
 */
public final class HttpDownloadQueue implements EventListener {
	private static HttpDownloadQueue instance;
	/**
	 * URLs of queued or running downloads in insertion order, shared by handleRequest and the
	 * download thread, hence the synchronized wrapper; addToDownloadList moves an existing URL to
	 * the end instead of adding a second copy.
	 */
	private List downloadList;
	/**
	 * Counts DOWNLOAD_STARTING updates since the last finish, fail or pause; updateStatus stamps
	 * startTime only while it is zero, so the first chunk of a run marks its start.
	 */
	private static int startingCount = 0;
	/**
	 * Bound to downloadThread's looper. Messages that carry a request use url.hashCode() as what,
	 * which is how hasMessages and removeMessages find a queued download by URL.
	 */
	private Handler workHandler;
	/**
	 * Replaced on every handleRequest call; sendRequestToHandler posts every state and progress
	 * notice here, so it must be set before any download runs.
	 */
	Handler notifyHandler;
	private HandlerThread downloadThread;
	private Looper looper;
	/**
	 * In-memory copy of the update config file with the downloaded and total byte counts of an
	 * update download; filled lazily by getUpdateValue or saveUpdateConfig.
	 */
	private Properties updateConfig;
	private File updateConfigFile;
	/**
	 * The fields from here to tempData describe the download being handled now; startDownload,
	 * runDownload, updateStatus and finishDownload read and write them on the work thread, and
	 * handleRequest reads them from the caller's thread.
	 */
	downloadContent request;
	HttpConnectionInterface httpConnection;
	String url;
	com.obletec.bplusc.database.form.BookRecord downloadData;
	HttpRequestType requestType;
	boolean isUpdate = false;
	com.obletec.bplusc.database.form.BookRecord tempData = null;
	/**
	 * Byte offset within the current fascicle. It is used instead of downloadData.downloadedSize
	 * for DOWNLOAD_START_FASCICLE, where that record field adds up the bytes of all parts.
	 */
	long downloadedSize;
	/**
	 * Receives every message posted to workHandler; as a field initializer it exists before the
	 * constructor builds workHandler from it.
	 */
	Handler.Callback callback = new DownloadCallback(this);
	/**
	 * Size of the current file in bytes; 0 means unknown, which skips the free-space check in
	 * startDownload. runDownload sets it from Content-Range and finishDownload resets it to 0.
	 */
	long totalSize = 0L;
	/**
	 * Cross-thread flags: handleRequest sets them and runDownload polls them after each buffer,
	 * hence volatile. pauseRequested is cleared once a pause is acted on; isDeleteRequested clears
	 * deleteRequested when it reads it.
	 */
	static volatile boolean pauseRequested = false;
	static volatile boolean deleteRequested = false;
	public static volatile boolean allPaused = false;
	static volatile int pausedCount = 0;
	static volatile Context pauseContext = null;

	/**
	 * Starts the one download thread. All queued work runs one message at a time on its looper, so
	 * only one download moves forward at a time.
	 */
	private HttpDownloadQueue() {
	    AppContext.getContext();
	    httpConnection = new HttpConnection();

		downloadThread = new HandlerThread("DOWNLOAD_THREAD");
		downloadThread.start();
		looper = downloadThread.getLooper();
		workHandler = new Handler(looper, callback);

		downloadList = Collections.synchronizedList(new ArrayList());
	}

	/**
	 * Creates the instance on first use, which also starts the download thread.
	 */
	public static HttpDownloadQueue getInstance() {
		if (instance == null) {
			instance = new HttpDownloadQueue();
		}
		Logger.info("dltrace_2", "HttpDownloadQueue Instance Method");
		return instance;
	}

	/**
	 * Returns the URL of the first fascicle entry that is not finished and has a URL, or null if
	 * none is left. As a side effect it loads totalSize (only when the entry has a fileSize) and
	 * downloadedSize from that entry. E.g. entries [FINISH; WAIT url=A fileSize "500" downloaded
	 * 200] give A, totalSize 500, downloadedSize 200. A fileSize that is not numeric throws
	 * NumberFormatException.
	 */
	String getFascicleUrl(com.obletec.bplusc.database.form.BookRecord downloadData) {
		String fascicleUrl = null;
		List<ChapterData> list = downloadData.fascicleList;
		Iterator<ChapterData> iterator = list.iterator();
		while (iterator.hasNext()) {
			ChapterData chapterData = iterator.next();
			if (chapterData.status == DownloadStatus.DOWNLOAD_FINISH.ordinal()) {
				continue;
			}
			fascicleUrl = chapterData.url;
			if (fascicleUrl == null) {
				continue;
			}
			String fileSize = chapterData.fileSize;
			if (fileSize != null) {
				totalSize = Long.valueOf(chapterData.fileSize);
			}
			downloadedSize = chapterData.downloadedSize;
			Logger.info("dltrace_3", "fascicle download fileSize is " + totalSize);
			Logger.info("dltrace_3", "fascicle download downloadSize is "+ downloadedSize);
			break;
		}
		return fascicleUrl;
	}

	/**
	 * Finds the chapterId of the unfinished fascicle whose URL equals url, ignoring case; finished
	 * entries are skipped even when they match, so a completed part gives null.
	 */
	static String getChapterIdByUrl(com.obletec.bplusc.database.form.BookRecord downloadData, String url) {
		String chapterId = null;
		List<ChapterData> list = downloadData.fascicleList;
		Iterator<ChapterData> iterator = list.iterator();
		while (iterator.hasNext()) {
			ChapterData chapterData = iterator.next();
			if (chapterData.status == DownloadStatus.DOWNLOAD_FINISH.ordinal()) {
				continue;
			}
			String fascicleUrl = chapterData.url;
			if (fascicleUrl == null) {
				continue;
			}
			if (fascicleUrl.equalsIgnoreCase(url)) {
				chapterId = chapterData.chapterId;
				break;
			}
		}
		return chapterId;
	}

	// Resumes from the locally stored file length: fetches the DRM when needed,
	// checks free space and requests the next byte range.
	final boolean startDownload() {
		// Byte offset for the Range header; every branch below assigns it before the free-space
		// check.
		long startPosition;
		if (requestType != HttpRequestType.DOWNLOAD_UPDATE) {
			// Fascicle downloads resume from the length of the matching partial file in the books
			// folder.
			if (requestType == HttpRequestType.DOWNLOAD_START_FASCICLE) {
				File file = findDownloadedFile();
				boolean needDrm = false;
				if (file == null) {
					downloadedSize = 0L;
					startPosition = 0L;
				} else {
					startPosition = file.length();
					// A stored size of zero or an empty file counts as a fresh start, so DRM is
					// requested even though a file exists.
					if (downloadData.downloadedSize == 0 || startPosition == 0L) {
						needDrm = true;
					}
					downloadedSize = startPosition;
					// The file already has the full size: mark this fascicle finished and let
					// finishDownload queue the next part without opening a connection; false tells
					// the caller there is nothing to read.
					if (startPosition == totalSize && !needDrm) {
						if (requestType != HttpRequestType.DOWNLOAD_START_FASCICLE) {
							downloadData.totalSize = String.valueOf(totalSize);
						}
						downloadData.filePath = file.getPath();
						downloadData.status = DownloadStatus.DOWNLOAD_FINISH.ordinal();
						updateFascicleStatus(url, startPosition, downloadData.status);
						finishDownload();
						return false;
					}
				}
				// Fresh start: a DRM result is needed for the fascicle's chapter before any bytes
				// are fetched. A null or empty result fails the download, and so does a URL with
				// no unfinished fascicle, since its chapterId is null.
				if (downloadData != null && (startPosition == 0L || needDrm)) {
					Logger.debug("DRMService",
							"begin to get drm :  contentName is " + downloadData.contentName + ";  contentId is "
							+ downloadData.contentId + ";  chapterName is " + downloadData.chapterName
							+ ";  chapterId is " + downloadData.chapterId);
					String drmResult = null;
					String chapterId = getChapterIdByUrl(downloadData, url);
					if (chapterId != null) {
						drmResult = DrmManager.getInstance().requestDrm(chapterId, this, true, true);
					}
					if (drmResult == null || drmResult.equalsIgnoreCase("")) {
						updateStatus(DownloadStatus.DOWNLOAD_FAIL);
						return false;
					}
				}
			} else {
				File file = findDownloadedFile();
				boolean needDrm = false;
				if (file == null) {
					// For non-fascicle downloads the offset lives on the record itself, not on the
					// downloadedSize field.
					downloadData.downloadedSize = 0;
					Logger.info("dltrace_5", "change storeage position");
					startPosition = 0L;
				} else {
					Logger.info("dltrace_5", "downloaded file length is " + file.length());
					startPosition = file.length();
					// Content type "5" never sets needDrm on resume.
					if ((downloadData.downloadedSize == 0 || startPosition == 0L)
							&& !downloadData.contentType.equalsIgnoreCase("5")) {
						needDrm = true;
					}
					// downloadedSize on the record is an int field, so this narrows the long file
					// length.
					downloadData.downloadedSize = (int) startPosition;
					// Already complete: finish without a connection. updateStatus(FINISH) also
					// sets downloadedSize to totalSize and removes the URL from downloadList.
					if (startPosition == totalSize && !needDrm) {
						downloadData.filePath = StorageUtils.getBooksDir() + file.getName();
						updateStatus(DownloadStatus.DOWNLOAD_FINISH);
						return false;
					}
				}
				// DRM is requested only when drmFlag is non-zero and the content type is 1, 2, 3
				// or 6.
				if (downloadData != null && (startPosition == 0L || needDrm) && downloadData.drmFlag != 0
						&& (downloadData.contentType.equalsIgnoreCase("1")
								|| downloadData.contentType.equalsIgnoreCase("2")
								|| downloadData.contentType.equalsIgnoreCase("3")
								|| downloadData.contentType.equalsIgnoreCase("6"))) {
					Logger.debug("DRMService",
							"begin to get drm :  contentName is " + downloadData.contentName + ";  contentId is "
							+ downloadData.contentId + ";  chapterName is " + downloadData.chapterName
							+ ";  chapterId is " + downloadData.chapterId);
					// Types 2 and 6 pass chapterId to requestDrm; types 1 and 3 pass contentId.
					String drmId = !downloadData.contentType.equalsIgnoreCase("2")
							&& !downloadData.contentType.equalsIgnoreCase("6") ? downloadData.contentId
									: downloadData.chapterId;
					String drmResult = DrmManager.getInstance().requestDrm(drmId, this, true, true);
					if (drmResult == null || drmResult.equalsIgnoreCase("")) {
						updateStatus(DownloadStatus.DOWNLOAD_FAIL);
						return false;
					}
				}
			}
		} else {
			// Update downloads take their offset from the saved config, not from the file length,
			// because runDownload saves it after every buffer.
			String downloadCount = getUpdateValue(UpdateConfigKey.UPDATE_FILE_DOWNLOAD_SIZE.toString());
			if (downloadCount != null) {
				startPosition = Long.parseLong(downloadCount);
			} else {
				startPosition = 0L;
			}
			Logger.verbose("uptrace", "update download request begin size is   " + startPosition);
		}
		boolean started;
		// The remaining bytes must fit with 1048576 bytes to spare. E.g. totalSize 10 MB, start 4
		// MB, free 6.5 MB: 6 MB left is more than 5.5 MB, so the download stops as storage-full.
		// Skipped while totalSize is 0.
		if (totalSize != 0L && totalSize - startPosition > StorageUtils.getFreeSpace() - 1048576L) {
			// Normal downloads are paused and a notice is posted to the UI thread; the update
			// download gets an SD-card-full status instead.
			if (requestType != HttpRequestType.DOWNLOAD_UPDATE) {
				downloadData.status = DownloadStatus.DOWNLOAD_PAUSE.ordinal();
				downloadData.storageFull = true;
				LocalMainActivity.getInstance().runOnUiThread(new StorageFullRunnable(this));
			} else {
				downloadData.status = DownloadStatus.DOWNLOAD_ERROR_SDCARD_FULL.ordinal();
			}
			started = false;
		} else {
			Map map = new HashMap();
			// One chunk per connection: bytes start to start+819200 (HTTP ranges are inclusive, so
			// 819201 bytes). An open-ended range fetches the tail when less than 819200 bytes
			// remain. E.g. start 0, total 2000000 sends bytes=0-819200; with totalSize still 0 the
			// bounded form is used.
			if (totalSize != 0L && totalSize - startPosition < 819200L) {
				map.put("Range", "bytes=" + startPosition + "-");
			} else {
				map.put("Range", "bytes=" + startPosition + "-" + (startPosition + 819200L));
			}
			httpConnection.setConnectTimeout(30000);
			httpConnection.setReadTimeout(30000);
			httpConnection.setHeaders(map);
			// runDownload reads the response of this connection, so it may only follow a true
			// return.
			started = httpConnection.connect(url, HttpMethod.HTTP_GET);
			if (!started) {
				updateStatus(DownloadStatus.DOWNLOAD_FAIL);
			} else {
				updateStatus(DownloadStatus.DOWNLOAD_STARTING);
			}
		}
		return started;
	}

	/**
	 * Returns the first file in the books folder whose name contains the name
	 * AppContext.getFileName derives from url; listFiles order is unspecified. A missing folder is
	 * created and null returned, and null is also returned when no name can be derived.
	 */
	final File findDownloadedFile() {
		File downloadFile = null;
		String fileName = AppContext.getFileName(url);
		if (fileName != null) {
			File downloadFolder = new File(StorageUtils.getBooksDir());
			if (downloadFolder.exists()) {
				File[] files = downloadFolder.listFiles();
				for (File file : files == null ? new File[0] : files) {
					if (file.getName().contains(fileName)) {
						downloadFile = file;
						break;
					}
				}
			} else {
				downloadFolder.mkdirs();
			}
		}
		return downloadFile;
	}

	/**
	 * Reads the one ranged response opened by startDownload, appends it to the local file and
	 * reports progress. Returns false on a missing Content-Range, a pause or a delete.
	 */
	final boolean runDownload() throws IOException {
		boolean downloadStatus = true;
		String contentRange = httpConnection.getHeader("Content-Range");

		// A response without Content-Range, such as a plain 200 that ignored Range, gives no total
		// size, so the download fails.
		if (contentRange == null || "".equals(contentRange)) {
			downloadStatus = false;
			updateStatus(DownloadStatus.DOWNLOAD_FAIL);
		} else {
			// The total follows the '/': e.g. "bytes 0-819200/2000000" gives 2000000. A "*" total
			// would throw NumberFormatException.
			this.totalSize = Long.parseLong(contentRange.substring(contentRange.indexOf("/") + 1));
			Logger.info("uptrace", "content_range: " + contentRange);
			// downloadedCounts starts at the offset this response begins at, read from the same
			// source startDownload used for its Range header.
			long downloadedCounts = 0L;

			if (requestType == HttpRequestType.DOWNLOAD_UPDATE) {
				String downloadCount = getUpdateValue(UpdateConfigKey.UPDATE_FILE_DOWNLOAD_SIZE.toString());
				if (downloadCount != null) {
					downloadedCounts = Long.parseLong(downloadCount);
				}
			} else {
				if (requestType == HttpRequestType.DOWNLOAD_START_FASCICLE) {
					downloadedCounts = downloadedSize;

				} else {
					downloadedCounts = downloadData.downloadedSize;
				}
				Logger.info("dltrace_5", "downloadedcount is " + downloadedCounts);
			}

			InputStream inputStream = httpConnection.getInputStream();
			BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

			File bookFile = null;
			String downloadFileName = null;
			String headerValue = httpConnection.getHeader("Content-disposition");

			if (requestType == HttpRequestType.DOWNLOAD_UPDATE) {
				downloadFileName = AppContext.getFileName(url) + ".apk";

				String folder = StorageUtils.getExternalStoragePath();

				File allBooksFolder = new File(folder+ "/com.mirotra.client/Books/");
				if (!allBooksFolder.exists()) {
					allBooksFolder.mkdirs();
				}
				// A pause that arrived before reading. Only an all-pause notifies here; a single
				// pause was already reported by handleRequest.
				if (isPauseRequested()) {
					downloadData.status = DownloadStatus.DOWNLOAD_PAUSE.ordinal();
					downloadData.paused = true;
					downloadData.filePath = folder+ "/com.mirotra.client/Books/"+ downloadFileName;
					if(allPaused) {
						downloadData.singlePause = false;
					}
					request.setmDownloadData(downloadData);
					if (allPaused) {
						sendRequestToHandler(request);
					}
					Logger.debug("uptrace1", "reset _synch_pause");
					pauseRequested = false;
					bufferedInputStream.close();
					inputStream.close();
					return false;
				} else if (downloadedCounts == totalSize) {
					if(downloadData.filePath == null)
						downloadData.filePath = folder+ "/com.mirotra.client/Books/"+ downloadFileName;
					inputStream.close();
					bufferedInputStream.close();
					updateStatus(DownloadStatus.DOWNLOAD_FINISH);
					sendRequestToHandler(request);
					return true;
				} else {
					bookFile = new File(folder + "/com.mirotra.client/Books/"+ downloadFileName);
					Logger.debug("uptrace", "apk file size is" + bookFile.length());
				}
			} else {
				// The extension comes from Content-disposition when present, otherwise from the
				// URL with anything after the last ';' or else the first '?' removed (only one of
				// the two is stripped). E.g. derived name N and URL .../book.epub?x=1 give N.epub.
				String finalUrl = url;
				if (finalUrl.contains(";")) {
					finalUrl = finalUrl.substring(0, finalUrl.lastIndexOf(";"));
				} else if (finalUrl.contains("?")) {
					finalUrl = finalUrl.substring(0, finalUrl.indexOf("?"));
				}

				if (headerValue == null) {
					downloadFileName = AppContext.getFileName(url)+ finalUrl.substring(finalUrl.lastIndexOf("."));
				} else {
					downloadFileName = AppContext.getFileName(url)+ headerValue.substring(headerValue.lastIndexOf("."));
				}

				File folder = new File(StorageUtils.getBooksDir());
				if (!folder.exists()) {
					folder.mkdirs();
				}

				// Equal offset and total means already complete; for fascicles finishDownload may
				// then queue the next part.
				if (downloadedCounts != totalSize) {
					bookFile = new File(StorageUtils.getBooksDir()+ downloadFileName);
				} else {
					downloadData.filePath = StorageUtils.getBooksDir()+ downloadFileName;
					inputStream.close();
					bufferedInputStream.close();
					updateStatus(DownloadStatus.DOWNLOAD_FINISH);
					if (requestType == HttpRequestType.DOWNLOAD_START_FASCICLE) {
						updateFascicleStatus(url, downloadedCounts,downloadData.status);
					}
					sendRequestToHandler(request);
					finishDownload();
					return true;
				}
			}

			Logger.info("dltrace_3", "download filename is " + downloadFileName);

			FileOutputStream fileOutputStream = null;
			try {
				// Append mode places the new bytes after the partial file, so the offset sent in
				// startDownload has to equal this file's length.
				fileOutputStream = new FileOutputStream(bookFile, true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				bufferedInputStream.close();
				throw e;
			}
			try {
				byte[] b_array = new byte[8192];
				int counts = 0;
				long start_time = System.currentTimeMillis();
				long tempCounts=0;
				// Each buffer is written before the pause and delete checks, so the last buffer
				// read is already in the file when either stops the loop.
				while ((counts = bufferedInputStream.read(b_array, 0,b_array.length)) != -1) {
					Logger.info("dltrace", "HttpDownloadQueue counts is "+ counts);
					fileOutputStream.write(b_array, 0, counts);
					// Pause ends this read. pauseRequested is cleared so the next download is not
					// paused too, while allPaused stays set; only an all-pause notifies here.
					if (isPauseRequested()) {
						Logger.info("dltrace_3",
								"save download file ,current download is paused");
						downloadData.status = DownloadStatus.DOWNLOAD_PAUSE.ordinal();
						downloadData.paused = true;
						downloadData.filePath = StorageUtils.getBooksDir()
								+ downloadFileName;
						if(allPaused)
							downloadData.singlePause = false;
						request.setmDownloadData(downloadData);
						fileOutputStream.close();
						bufferedInputStream.close();
						inputStream.close();
						downloadStatus = false;
						if(allPaused)
							sendRequestToHandler(request);
						pauseRequested = false;
						return downloadStatus;
					}
					// Delete switches the request to DOWNLOAD_DELETE and returns without
					// notifying; isDeleteRequested has already cleared the flag.
					if (isDeleteRequested()) {
						Logger.info("dltrace_7",
								"save download file ,current download is paused");
						downloadData.status = DownloadStatus.DOWNLOAD_PAUSE.ordinal();
						downloadData.filePath = StorageUtils.getBooksDir()
								+ downloadFileName;
						request.setmDownloadType(HttpRequestType.DOWNLOAD_DELETE);
						this.requestType = HttpRequestType.DOWNLOAD_DELETE;
						request.setmDownloadData(downloadData);
						Logger.info("dltrace_8","~~~~~~~~delete url and close stream ,starting...........");
						fileOutputStream.close();
						bufferedInputStream.close();
						inputStream.close();
						Logger.info("dltrace_8", "~~~~~~~~close stream,end!");
						downloadStatus = false;
						return downloadStatus;
					}
					downloadedCounts += counts;
					tempCounts += counts;
					Logger.info("dltrace", "Read InputStream count is "+ counts);
					Logger.info("dltrace", "downloadedCounts is "+ downloadedCounts);
					Logger.info("dltrace", "filetotal is " + totalSize);
					// Bytes per millisecond, which equals kilobytes (1000 bytes) per second,
					// averaged since start_time and rounded to two decimals. E.g. 51200 bytes in
					// 400 ms gives 128.0. Zero elapsed time gives Infinity, which is reported as
					// 0.
					long cost_time = System.currentTimeMillis() - start_time;
					double speed = (double) tempCounts / cost_time;// bytes per millisecond
					if (speed > 0) {
						if (speed == Double.NaN || Double.isInfinite(speed)) {
							speed = 0;
						} else {
							BigDecimal bigDecimal = new BigDecimal(speed);
							speed = bigDecimal.setScale(2,
									BigDecimal.ROUND_HALF_UP).doubleValue();
						}
					}
					String convertSpeed = String.valueOf(speed);
					Logger.info("dltrace", "speed " + convertSpeed);
					Logger.info("dltrace", "totalsize " + totalSize);
					Logger.info("dltrace", "downloadsize " + downloadedCounts);
					downloadData.speed = convertSpeed;
					// Fascicle downloads keep the record's totalSize as it was; the others
					// overwrite it with the Content-Range total.
					if (requestType != HttpRequestType.DOWNLOAD_START_FASCICLE) {
						downloadData.totalSize = String.valueOf(totalSize);
					}
					// Update downloads save the offset after every buffer so startDownload can
					// resume from the config file.
					if (requestType == HttpRequestType.DOWNLOAD_UPDATE) {
						saveUpdateProgress(downloadedCounts);
						downloadData.filePath = StorageUtils
								.getExternalStoragePath()
								+ "/com.mirotra.client/Books/"
								+ downloadFileName;
					} else {
						downloadData.filePath = StorageUtils.getBooksDir()
								+ downloadFileName;
					}
					// For fascicles the part's entry gets the absolute offset, while the record's
					// downloadedSize grows by the bytes just read, adding up over all parts.
					if (requestType == HttpRequestType.DOWNLOAD_START_FASCICLE) {
						updateFascicleStatus(url, downloadedCounts,downloadData.status);
						downloadData.downloadedSize += counts;
					} else {
						downloadData.downloadedSize = (int) downloadedCounts;
					}
					updateStatus(DownloadStatus.DOWNLOAD_STARTING);
					Logger.info("HttpDownloadQueue", "callback service ");
					this.request.setmDownloadData(downloadData);

					// Notices go to notifyHandler once more than 102400 bytes have arrived since
					// the last one, not once per 8192-byte buffer; the speed window then restarts.
					if (tempCounts > 100 * 1024) {
						if (requestType == HttpRequestType.DOWNLOAD_START_FASCICLE) {
							updateFascicleStatus(url, downloadedCounts, downloadData.status);
						}
						this.downloadData.status = DownloadStatus.DOWNLOAD_STARTING.ordinal();
						this.request.setmDownloadData(downloadData);
						// Fascicle notices send a clone of the request and of the record, not the
						// live objects that the loop keeps changing.
						if (requestType == HttpRequestType.DOWNLOAD_START_FASCICLE) {
							downloadContent result = null;
							com.obletec.bplusc.database.form.BookRecord cloneData = null;
                            try {
                                result = (downloadContent) request.clone();
                                cloneData = (com.obletec.bplusc.database.form.BookRecord) downloadData.clone();
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                            result.setmDownloadData(cloneData);
							sendRequestToHandler(result);
						} else {
							sendRequestToHandler(request);
						}
						tempCounts = 0;
						start_time = System.currentTimeMillis();
					}
				}
			} finally {
				// Runs on every exit, including the early returns that already closed the streams;
				// close failures are reported, not rethrown.
				try {
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					bufferedInputStream.close();
					if (inputStream != null) {
						inputStream.close();
					}

				} catch (IOException e) {
					e.printStackTrace();
					String errorCode = AppConstants.errorCodePrefix
							+ Integer.toString(AppConstants.errorCodeBase
									+ 7005);
					ErrorReporter.getInstance().report(AppContext.getContext(),
							new ErrorInfo("Service", errorCode), null, e);
				}
			}
			if (requestType == HttpRequestType.DOWNLOAD_UPDATE) {
				saveUpdateProgress(downloadedCounts);
			}
			// Short of the total: the same request is re-posted at the front of the work queue
			// with what = url.hashCode(), so it runs again before other queued downloads and pause
			// or delete can still find it. E.g. after 819201 of 2000000 bytes the next Range
			// begins at 819201.
			if (downloadedCounts < totalSize) {
				Message message = new Message();
				message.what = downloadData.url.hashCode();
				Bundle data = new Bundle();
				data.putSerializable("download", request);
				message.setData(data);
				this.workHandler.sendMessageAtFrontOfQueue(message);
			} else if (downloadedCounts == totalSize) {
				downloadData.status = DownloadStatus.DOWNLOAD_FINISH.ordinal();
				finishDownload();
			}
		}
		return downloadStatus;
	}

	/**
	 * Saves offset and total as strings under the keys getUpdateValue reads back.
	 */
	private void saveUpdateProgress(long downloadedCounts) {
		Map map = new HashMap();
		map.put(UpdateConfigKey.UPDATE_FILE_DOWNLOAD_SIZE
				.toString(), String.valueOf(downloadedCounts));
		map.put(UpdateConfigKey.UPDATE_FILE_TOTAL_SIZE
				.toString(), String.valueOf(totalSize));
		saveUpdateConfig(map);
	}

	/**
	 * Copies status, offset, speed and file path onto each fascicle entry whose URL equals url
	 * exactly (unlike the case-insensitive match in getChapterIdByUrl); a null or empty url
	 * changes nothing. The offset is narrowed to int.
	 */
	private void updateFascicleStatus(String url, long downloadedSize, int status) {
		if (url != null && !"".equals(url)) {
			List<ChapterData> list = downloadData.fascicleList;
			Iterator<ChapterData> iterator = list.iterator();
			while (iterator.hasNext()) {
				ChapterData chapterData = iterator.next();
				if (url.equals(chapterData.url)) {
					chapterData.status = status;
					chapterData.downloadedSize = (int) downloadedSize;
					Logger.warn("dltrace_3", "update fascicle downloadsize is "+ downloadData.downloadedSize);
					chapterData.speed = downloadData.speed;
					chapterData.filePath = downloadData.filePath;
				}
			}
			downloadData.fascicleList = list;
		}
	}

	/**
	 * Marks the current download finished and, for updates, discards the progress config. For
	 * fascicles it looks up the next unfinished part; if one exists it posts a cloned request for
	 * it at the front of the queue, lists its URL and returns true. Otherwise it resets totalSize
	 * and returns false.
	 */
	final boolean finishDownload() {
		if (requestType == HttpRequestType.DOWNLOAD_UPDATE) {
			updateConfig.clear();
			AppContext.deleteFile(StorageUtils.getExternalStoragePath() + "/com.mirotra.client/Books/" + "_update.cfg");
		}

		updateStatus(DownloadStatus.DOWNLOAD_FINISH);
		if (requestType == HttpRequestType.DOWNLOAD_START_FASCICLE) {
			Logger.info("dltrace_3", "download fascicle completed,updateDB");
			// Reset before getFascicleUrl, which reloads downloadedSize (and totalSize when known)
			// from the next part.
			downloadedSize = 0;
			String url = getFascicleUrl(downloadData);
			com.obletec.bplusc.database.form.BookRecord cloneData = null;
			downloadContent result = null;
            try {
                result = (downloadContent) request.clone();
                cloneData = (com.obletec.bplusc.database.form.BookRecord) downloadData.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            result.setmDownloadData(cloneData);
			if (url != null) {
				// The clone is marked starting so the queued message shows the next part as
				// running.
				cloneData.status = DownloadStatus.DOWNLOAD_STARTING.ordinal();
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putSerializable("download", result);
				msg.setData(data);
				msg.what = url.hashCode();
				this.workHandler.sendMessageAtFrontOfQueue(msg);
				downloadData.status = DownloadStatus.DOWNLOAD_STARTING.ordinal();
				addToDownloadList(url);
				return true;
			}
		}
		// No further part: totalSize 0 makes startDownload skip its free-space check until a size
		// is known again.
		this.totalSize = 0L;
		return false;
	}

	/**
	 * True while a single pause is pending or allPaused is set; it does not clear pauseRequested,
	 * callers do that after handling the pause.
	 */
	private static boolean isPauseRequested() {
		boolean isRequested = pauseRequested ? true : false;
		if(allPaused)
			isRequested = true;
		return isRequested;
	}

	/**
	 * Reads and clears the delete flag, so it reports true only once per request. downloadData
	 * must be non-null because its id is logged.
	 */
	final boolean isDeleteRequested() {
		boolean isRequested = false;
		if (deleteRequested) {
			deleteRequested = false;
			isRequested = true;
			Logger.info("dltrace_9", "isDelete method FLAG is true  "+ downloadData.id);
		} else {
			Logger.info("dltrace_9", "isDelete method FLAG is false  "+ downloadData.id);
		}
		return isRequested;
	}

	/**
	 * Handles a request on the caller's thread. Start, fascicle and update requests are reported
	 * to handler and posted to the work queue; pause, all-pause and delete return early after
	 * setting flags or removing queued messages. Only downloadContent requests are acted on.
	 */
	public final void handleRequest(NativeRequest nativeRequest, Handler handler, Context context) {
		Message msg = null;
		this.notifyHandler = handler;
		isUpdate = false;

		downloadContent content = null;
		if (nativeRequest instanceof downloadContent) {
			content = (downloadContent) nativeRequest;
		}
		if (content != null) {
			HttpRequestType requestMsgType = content.getRequestMsgType();
			String requestURL = content.getRequestURL();
			com.obletec.bplusc.database.form.BookRecord _data = content.getmDownloadData();
			// A fascicle request without a URL takes the first unfinished part's URL, or null if
			// none is left.
			if (requestMsgType == HttpRequestType.DOWNLOAD_START_FASCICLE && _data.url == null) {
				String url = null;
				List<ChapterData> list = _data.fascicleList;
				Iterator<ChapterData> iterator = list.iterator();
				while (iterator.hasNext()) {
					ChapterData chapterData = iterator.next();
					if (chapterData.status == DownloadStatus.DOWNLOAD_FINISH.ordinal()) {
						continue;
					}
					url = chapterData.url;
					if (url == null) {
						continue;
					}
					break;
				}
				_data.url = url;
			}

			boolean isExistInQueue = false;
			// Whether a message for this URL is still waiting on the work queue, found by its hash
			// as message what.
			if (_data != null && _data.url != null) {
				isExistInQueue = workHandler.hasMessages(_data.url.hashCode());
			}

			switch (requestMsgType) {
			case DOWNLOAD_START: {
				String chapterId = _data.chapterId;
				String type = _data.contentType;
				// A start for the content already current is not queued again; the current record
				// is reported back instead. This applies always for type "1", and for other types
				// when no chapter is set, or the chapter matches and no pause is pending.
				// Otherwise an already queued URL is ignored.
				if (downloadData != null && _data.contentId.equals(downloadData.contentId) && !deleteRequested
						&& requestType != HttpRequestType.DOWNLOAD_DELETE) {
					if ("1".equals(type)) {
						content.setmDownloadData(downloadData);
						sendRequestToHandler(content);
						return;
					}
					String downloadData_cid = this.downloadData != null ? downloadData.chapterId : null;
					if (downloadData_cid == null
							|| (chapterId != null && chapterId.equals(downloadData.chapterId)
									&& !pauseRequested && !allPaused)) {
						content.setmDownloadData(downloadData);
						sendRequestToHandler(content);
						return;
					}
				} else {
					if (isExistInQueue) {
						return;
					}
				}
				// The new record is reported as waiting until the work thread reaches it.
				if (this.downloadList.size() >= 0)
					_data.status = DownloadStatus.DOWNLOAD_WAIT.ordinal();
				break;
			}
			case DOWNLOAD_START_FASCICLE: {
				String chapterId = _data.chapterId;
				String type = _data.contentType;
				// Same duplicate check as DOWNLOAD_START, but a URL already queued also counts and
				// pause flags are not looked at.
				if (isExistInQueue || downloadData != null	&& _data.contentId.equals(downloadData.contentId)) {
					if ("1".equals(type)) {
						content.setmDownloadData(downloadData);
						sendRequestToHandler(content);
						return;
					}
					String downloadData_cid = this.downloadData != null ? downloadData.chapterId : null;
					if (downloadData_cid == null
							|| (chapterId != null && chapterId.equals(downloadData.chapterId))) {
						content.setmDownloadData(downloadData);
						sendRequestToHandler(content);
						return;
					}
				}
				// Marked waiting only when other URLs are listed; with an empty list the received
				// status is kept.
				if (this.downloadList != null && this.downloadList.size() > 0)
					_data.status = DownloadStatus.DOWNLOAD_WAIT.ordinal();
				break;
			}
			// Reports PAUSE at once and drops the URL from downloadList. A still-queued message is
			// removed; otherwise pauseRequested is raised for the read loop and an empty message
			// with what 777777 is posted.
			case DOWNLOAD_PAUSE:
				Logger.info("dltrace_2", "httpDownloadQueue downloadHttpContent method ,pause case");
				Logger.info("dltrace_2", "downloadurl is " + requestURL);
				Logger.info("dltrace_2", "DownloadData URL is " + _data.url);
				Logger.info("dltrace_11", "at DownloadQueue data total is "
						+ _data.totalSize);
				_data.status = DownloadStatus.DOWNLOAD_PAUSE.ordinal();
				_data.paused = true;
				if (_data.url != null) {
					removeFromDownloadList(_data.url);
					isExistInQueue = workHandler.hasMessages(_data.url.hashCode());
				}
				Logger.info("dltrace_9", "_data ID is " + _data.id + " isExist"
						+ isExistInQueue);
				sendRequestToHandler(content);

				if (isExistInQueue) {
					workHandler.removeMessages(_data.url.hashCode());
					content.setmDownloadData(_data);
				} else {
					pauseRequested = true;
					workHandler.sendEmptyMessage(777777);
				}
				return;
			// Drops listed URLs that have no queued message, stores how many remain in
			// pausedCount, then sets allPaused, which makes isPauseRequested true for the running
			// download and any that start later.
			case DOWNLOAD_ALL_PAUSE:
				pruneDownloadList();
				if(this.downloadList == null) {
					pausedCount = 0;
				} else {
					pausedCount = this.downloadList.size();
				}
				pauseContext = context;
				allPaused = true;
				workHandler.sendEmptyMessage(999999);
				return;
			// A queued request is just removed; otherwise deleteRequested is raised for the read
			// loop, which clears it through isDeleteRequested. The request is echoed to
			// notifyHandler either way.
			case DOWNLOAD_DELETE:
				Logger.info("dltrace_7",
						"delete book status is "
								+ DownloadStatus.values()[_data.status]
										.toString());
				Logger.info("dltrace_7", "url is " + requestURL);
				if (isExistInQueue) {
					workHandler.removeMessages(_data.url.hashCode());
					Logger.info("dltrace_9", "  " + _data.contentName + "  " + _data.chapterName
							+ "_data ID is " + _data.id + " isExist "
							+ isExistInQueue);
				} else {
					Logger.info("dltrace_9", "_data ID is " + _data.id + " isExist "
							+ isExistInQueue);
					deleteRequested = true;
					workHandler.sendEmptyMessage(888888);
				}
				sendRequestToHandler(nativeRequest);
				return;
			// Restarts an update: deletes any earlier APK file and clears the in-memory progress.
			// Update URLs are not added to downloadList.
			case DOWNLOAD_UPDATE:
				String fileName = AppContext.getFileName(_data.url)+ ".apk";
				File file = new File(StorageUtils.getExternalStoragePath()+ "/com.mirotra.client/Books/"+ fileName);
				if (file.exists()) {
					file.delete();
				}
				_data.downloadType = HttpRequestType.DOWNLOAD_UPDATE;
				_data.status = DownloadStatus.DOWNLOAD_STARTING.ordinal();
				if (updateConfig != null)
					updateConfig.clear();
				isUpdate = true;
				break;
			default:
				break;
			}
			// Shared tail for start, fascicle and update: store the record, list the URL, report
			// it, then enqueue with what = url.hashCode(); a null URL leaves what at 0.
			content.setmDownloadData(_data);
			if (requestMsgType != HttpRequestType.DOWNLOAD_UPDATE) {
				addToDownloadList(_data.url);
			}
			sendRequestToHandler(content);
			msg = Message.obtain();
			Bundle data = new Bundle();
			data.putSerializable("download", content);
			msg.setData(data);
			Logger.info("dltrace_9", "enqueue msg what is " + _data.id);
			if (_data.url != null) {
				msg.what = _data.url.hashCode();
			}
		}
		workHandler.sendMessage(msg);
	}

	/**
	 * The lock on the list makes the contains, remove and add sequence one step against other list
	 * users.
	 */
	private void addToDownloadList(String url) {
		synchronized (this.downloadList) {
		if (this.downloadList.contains(url)) {
			this.downloadList.remove(url);
		}
		this.downloadList.add(url);
		}
		Logger.info("dltrace_6", "update downoadlist size is "+ this.downloadList.size());
	}

	/**
	 * Removes the URL if it is listed; no change otherwise.
	 */
	final void removeFromDownloadList(String url) {
		if (this.downloadList.contains(url)) {
			this.downloadList.remove(url);
		}
		Logger.info("dltrace_6", "remove  update downoadlist size is "+ this.downloadList.size());
	}

	/**
	 * Keeps only URLs that still have a queued message, iterating over a copy so the list is not
	 * changed while it is walked; null entries are dropped.
	 */
	private void pruneDownloadList() {
		List removeList = new ArrayList();
		Iterator<String> iterator = new ArrayList<String>(this.downloadList).iterator();
		while (iterator.hasNext()) {
			String url = iterator.next();
			if (url != null) {
				if (!workHandler.hasMessages(url.hashCode())) {
					removeList.add(url);
				}
			} else {
				removeList.add(url);
			}
		}
		for (iterator = removeList.iterator(); iterator.hasNext(); removeFromDownloadList(iterator.next())) {
		}
		// The current download's URL, whose message has already left the queue, is added back
		// after pruning.
		if (url != null) {
			downloadList.add(url);
		}
	}

	/**
	 * Central status setter: updates the record's status, timing and downloadList for the given
	 * status, works out queueIdle and stores the record in request. Does nothing when no record is
	 * current.
	 */
	private void updateStatus(DownloadStatus status) {
		if (downloadData != null) {
			switch (status) {

			case DOWNLOAD_FINISH:
				downloadData.status = DownloadStatus.DOWNLOAD_FINISH.ordinal();
				downloadData.finishTime = System.currentTimeMillis();
				downloadData.completeTime = System.currentTimeMillis();
				downloadData.endTime = System.currentTimeMillis();
				// Duration in seconds from the startTime stamped by the first STARTING update of
				// this run.
				downloadData.duration = (downloadData.endTime - downloadData.startTime) / 1000;
				startingCount = 0;
				if (requestType != HttpRequestType.DOWNLOAD_START_FASCICLE) {
					downloadData.downloadedSize = (int) totalSize;
				}
				// String.valueOf turns a null url into the text "null".
				removeFromDownloadList(String.valueOf(url));
				break;
			case DOWNLOAD_FAIL:
				downloadData.status = DownloadStatus.DOWNLOAD_FAIL.ordinal();
				removeFromDownloadList(url);
				startingCount = 0;
				break;
			case DOWNLOAD_PAUSE:
				downloadData.status = DownloadStatus.DOWNLOAD_PAUSE.ordinal();
				removeFromDownloadList(String.valueOf(url));
				// During an all-pause, batchNotify is cleared whenever the remaining list size is
				// a multiple of ten, including zero.
				if(allPaused && ((downloadList.size() % 10)==0)){
					downloadData.batchNotify = false;
				}
				startingCount = 0;
				break;
			case DOWNLOAD_STARTING:
				downloadData.status = DownloadStatus.DOWNLOAD_STARTING.ordinal();
				// Only the first STARTING since the last finish, fail or pause stamps startTime,
				// so the duration spans every chunk.
				if (startingCount == 0) {
					downloadData.startTime = System.currentTimeMillis();
				}
				startingCount++;
				break;
			default:
				break;
			}
			downloadData.queueIdle = false;
			// queueIdle is true only when the download ended (fail, finish or pause) with no URLs
			// left; for fascicles there must also be no unfinished part, since finishDownload may
			// still queue one. getFascicleUrl here also reloads totalSize and downloadedSize.
			if ((status == DownloadStatus.DOWNLOAD_FAIL
					|| status == DownloadStatus.DOWNLOAD_FINISH || status == DownloadStatus.DOWNLOAD_PAUSE)
					&& (this.downloadList == null || this.downloadList.size() == 0)) {
				if (requestType != HttpRequestType.DOWNLOAD_START_FASCICLE) {
					downloadData.queueIdle = true;

				} else {
					String url = getFascicleUrl(downloadData);
					if (url == null) {
						downloadData.queueIdle = true;
					}
				}
			}
			this.request.setmDownloadData(this.downloadData);
		}
	}

	/**
	 * Sends the request as the serializable "download" extra; notifyHandler must already be set by
	 * handleRequest.
	 */
	private void sendRequestToHandler(NativeRequest request) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putSerializable("download", request);
		msg.setData(data);
		this.notifyHandler.sendMessage(msg);
	}

	/**
	 * Creates the config file if missing, leaving the Properties empty; otherwise merges the
	 * file's keys into updateConfig. Errors are reported, not thrown, so callers can end up with
	 * an empty config.
	 */
	private void loadUpdateConfig() {
		if (updateConfig == null) {
			updateConfig = new Properties();
		}
		updateConfigFile = new File(StorageUtils.getExternalStoragePath() + "/com.mirotra.client/Books/" + "_update.cfg");

		if (!updateConfigFile.exists()) {
			try {
				updateConfigFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				String errorCode = AppConstants.errorCodePrefix
						+ Integer.toString(AppConstants.errorCodeBase
								+ 7005);
				ErrorReporter.getInstance().report(AppContext.getContext(), new ErrorInfo("Service", errorCode), null, e);
			}
		} else {
			try {
				FileInputStream fileInputStream = new FileInputStream(updateConfigFile);
				try {
					updateConfig.load(fileInputStream);
				} finally {
					fileInputStream.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				String errorCode = AppConstants.errorCodePrefix
						+ Integer.toString(AppConstants.errorCodeBase
								+ 7005);
				ErrorReporter.getInstance().report(AppContext.getContext(), new ErrorInfo("Service", errorCode), null, e);
			}
		}
	}

	/**
	 * Reloads from disk whenever the in-memory config is empty, so a cleared config takes up
	 * values still in the file; returns null for an absent key.
	 */
	final String getUpdateValue(String key) {
		if (updateConfig == null || updateConfig.isEmpty()) {
			loadUpdateConfig();
		}
		return (String) updateConfig.get(key);
	}

	/**
	 * Merges map into updateConfig and rewrites the whole file; updateConfigFile is assigned only
	 * in loadUpdateConfig.
	 */
	private void saveUpdateConfig(Map map) {
		if (updateConfig == null) {
			loadUpdateConfig();
		}
		FileOutputStream fileOutputStream = null;
		for (String key : (Set<String>) map.keySet()) {
			updateConfig.setProperty(key, (String) map.get(key));
		}

		try {
			fileOutputStream = new FileOutputStream(updateConfigFile);
			updateConfig.store(fileOutputStream, "Update_Configuration File");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			String errorCode = AppConstants.errorCodePrefix
					+ Integer.toString(AppConstants.errorCodeBase
							+ 7005);
			ErrorReporter.getInstance().report(AppContext.getContext(), new ErrorInfo("Service", errorCode), null, e);
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Event id 101 posts a DrmNoticeRunnable on the UI thread; other ids are ignored.
	 */
	@Override
	public final void onEvent(int id) {
		if (id == 101) {
			LocalMainActivity.getInstance().runOnUiThread(new DrmNoticeRunnable(this));
		}
	}

}
