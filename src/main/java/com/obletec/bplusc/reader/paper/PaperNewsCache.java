/*
 * Keeps a map of cached paper images and a list of pending image URLs, and deletes their files
 * under the paper cache directory. removeUrl drops one entry and its file. clearCache removes
 * every entry, deletes the dot-less files in the directory and sets both collections to null,
 * after which clearPending does nothing.
 */
package com.obletec.bplusc.reader.paper;

import java.io.File;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtils;

public final class PaperNewsCache {
	/** 已缓存的图片URL */
	private ConcurrentHashMap<String, PaperImage> cachedUrls = new ConcurrentHashMap<String, PaperImage>();

	/** 正在等待缓存的图片URL */
	private LinkedList pendingUrls = new LinkedList();
	
	/** log调试标识 */
	private final String logTag = "MnPaperNewsModel";

	public PaperNewsCache(){
	}

	/**
	 * 将指定图片的缓存恢复为未缓存的状态
	 */
	private synchronized boolean removeUrl(String url) {
		// A null or blank URL returns false without touching the map or the disk.
		if (url == null || "".equals(url.trim())) {
			return false;
		}
		boolean success = false;
		if (cachedUrls != null) {
			PaperImage m = cachedUrls.remove(url);
			try {
				String storePath = StorageUtils.getPaperCacheDir();
				storePath += StorageUtils.getCacheFileName(url);
				File file = new File(storePath);
				// The file is deleted even when the map held no entry, but the result is true only
				// if an entry was removed.
				if (file.exists()) {
					file.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Logger.info(logTag,"341..removeURL="+url+"");
			success = ( m != null );
		}
		return success;
	}

	/**
	 * 清空所有已缓存的图片缓存
	 */
	public final void clearCache() {
		if (cachedUrls != null) {
			// ConcurrentHashMap iteration tolerates the removals that removeUrl makes during this
			// loop.
			for (Map.Entry<String, PaperImage> entry : cachedUrls.entrySet()) {
				removeUrl(entry.getValue().getUrl());
			}
			cachedUrls.clear();
			cachedUrls = null;
		}
		
		//清空报纸静态资源缓存
		try {
			String filePath = StorageUtils.getPaperCacheDir();
			File delpPath = new File(filePath);
			if (delpPath.exists() && delpPath.isDirectory()) {
				File[] files = delpPath.listFiles();
				int filelen = files.length;
				if(filelen > 0){
					for (int i = 0; i < filelen; i++) {
						String absolutePath = files[i].getAbsolutePath();
						String subfileName = absolutePath.substring(absolutePath.lastIndexOf("/") + 1);
						// Names that contain a dot are skipped. A file named findData, in any
						// letter case, ends the scan, so files listed after it are kept.
						if(subfileName == null || subfileName.contains(".")||subfileName.endsWith(".png")||subfileName.endsWith(".jpg")||subfileName.endsWith(".jpeg")
								||subfileName.endsWith(".gif")||subfileName.endsWith(".bmp")) {
							continue;
						}
						if(subfileName.equalsIgnoreCase("findData")){
							break;
						}
						File del = new File(absolutePath);
						if (del.exists()) {
							del.delete();
							Logger.info(logTag,absolutePath+" deleted success!!!");
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (pendingUrls != null) {
			pendingUrls.clear();
			pendingUrls = null;
		}
	}

	/**
	 * 清空等待下载的URL
	 */
	public final void clearPending() {
		if (pendingUrls != null && !pendingUrls.isEmpty()) {
			pendingUrls.clear();
		}
	}
}
