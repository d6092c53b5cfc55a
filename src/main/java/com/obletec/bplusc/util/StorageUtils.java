/*
 * Decides where the app keeps its files and tracks storage-card changes. isSdcardSelected
 * reconciles the storage type stored in AppConfig with the card's current mount state and saves
 * any correction. The base, book, image, HTML and paper-cache getters use it to choose a card or
 * phone path, and fall back to phone on any exception. registerMediaReceiver stores the shared
 * context and registers MediaMountReceiver, which reads that context and the
 * pendingMagazineRestore flag from this class. Cached image files are named by the URL's hash code
 * plus its image suffix.
 */
package com.obletec.bplusc.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.StatFs;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.config.HttpConfig;
import com.mirotra.client.R;

import java.io.File;

public final class StorageUtils
{
    /**
     * Read once when the class loads; later changes to HttpConfig.debugEnabled are not seen.
     */
    private static final Boolean logEnabled = HttpConfig.debugEnabled;
    private static BroadcastReceiver mediaReceiver = null;
    /**
     * Shared with MediaMountReceiver and used by isSdcardSelected to look up storage strings; set
     * by registerMediaReceiver or setContext.
     */
    static Context context;
    /**
     * Set by setPendingMagazineRestore and cleared by MediaMountReceiver after it restores the
     * magazine reader on a share event.
     */
    static boolean pendingMagazineRestore = false;
    private static boolean receiverRegistered = false;
    /**
     * 获取系统剩余空间（对于sd卡或者手机）
     */
    public static long getFreeSpace()
    {
        if (logEnabled)
        {
            Logger.e("PhysicalStorage", "into CM_Utility getFreeSpace mehtod");
        }
        long surplusSpace = 0;
        File file = new File(getBasePath());
        if (file.exists() && file.isDirectory())
        {
            StatFs stat = new StatFs(getBasePath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // Both factors are long, so the product is computed in long. For example, 4096-byte
            // blocks with 250000 free give 1024000000 bytes. A missing base directory gives 0.
            surplusSpace = blockSize * availableBlocks;
        }
        return surplusSpace;
    }
    /**
     * 获得SD卡根目录
     */
    public static String getExternalStoragePath()
    {
        File sdFile = Environment.getExternalStorageDirectory();
        return sdFile.getPath();
    }
    
    public static String getInternalFilesPath()
    {
        // Uses the context held by ErrorMessages, not this class's own context field.
        return ErrorMessages.getContext().getFilesDir().getPath();
    }
    
    /**
     * 是否选择sd卡存储
     */
    private static boolean isSdcardSelected()
    {
        String storageType = AppConfig.getStorageType();
        // An empty stored type is filled from the current mount state and saved, so the first call
        // fixes the choice. The resource lookups need context to be set at this point.
        if (storageType.equals(""))
        {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                storageType = context.getString(R.string.settingpref_store_sdcard);
            }
            else
            {
                storageType = context.getString(R.string.settingpref_store_phone);
            }
            AppConfig.setStorageType(storageType);
            AppConfig.save();
        }
        else
        {
            // A stored sdcard choice is changed to phone and saved when the card isn't currently
            // mounted.
            if (storageType.equalsIgnoreCase("sdcard")
                    && !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                storageType = context.getString(R.string.settingpref_store_phone);
                AppConfig.setStorageType(storageType);
                AppConfig.save();
            }
        }
        // Only a type equal to sdcard, ignoring case, selects the card; every other value means
        // phone.
        if (storageType.equalsIgnoreCase("sdcard"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    /**
     * 取得配置的基本存放位置
     */
    private static String getBasePath()
    {
        String pathString;
        
        String sdcardPath = "/sdcard/";
        String phonePath = "/data/data/com.mirotra.client/";
        
        try
        {
            if (isSdcardSelected())
            {
                pathString = sdcardPath;
            }
            else
            {
                pathString = phonePath;
            }
        }
        catch (Exception e)
        {
            // Any exception while deciding, such as a null context during a resource lookup, falls
            // back to the phone path.
            pathString = phonePath;
        }
        
        return pathString;
    }
    
    /**
     * 是否存储位置为手机
     */
    public static boolean isPhoneStorage()
    {
        // Defaults to true, so an exception in isSdcardSelected reports phone storage.
        boolean isPhoneStorage = true;
        
        try
        {
            if (isSdcardSelected())
            {
                isPhoneStorage = false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return isPhoneStorage;
    }
    
    /**
     * 取得外置存储卡路径（若无则返回null）
     */
    public static String getExternalPathIfMounted()
    {
        String result = null;
        if (isExternalStorageMounted())
        {
            result = Environment.getExternalStorageDirectory().getPath();
        }
        return result;
    }
    
    /**
     * 判断外置存储卡是否存在
     */
    public static boolean isExternalStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
    
    /**
     * 取得书籍内容存放路径
     */
    public static String getBooksDir()
    {
        String pathString;
        String phonePath = "/data/data/com.mirotra.client/com.mirotra.client/Books/";
        try
        {
            if (isSdcardSelected())
            {
                pathString = Environment.getExternalStorageDirectory().getPath()
                        + "/com.mirotra.client/Books/";
            }
            else
            {
                pathString = phonePath;
            }
        }
        catch (Exception e)
        {
            pathString = phonePath;
        }
        // mkdirs is attempted for a missing directory before the path is returned, so callers can
        // write into it directly.
        ensureDirectory(pathString);
        return pathString;
    }
    
    /**
     * 取得图片存放路径
     */
    public static String getImagesDir()
    {
        String pathString;
        
        String sdcardPath = "/sdcard/com.mirotra.client/.Images/";
        String phonePath = "/data/data/com.mirotra.client/com.mirotra.client/.Images/";
        
        try
        {
            if (isSdcardSelected())
            {
                pathString = sdcardPath;
            }
            else
            {
                pathString = phonePath;
            }
        }
        catch (Exception e)
        {
            pathString = phonePath;
        }
        
        // Whatever storage is selected, an existing old Images folder on the card is renamed to
        // the hidden .Images card path. In that case ensureDirectory is skipped and the selected
        // path is returned unchanged.
        File oldDir = new File("/sdcard//com.mirotra.client/Images");
        
        if(oldDir.exists()){
            File newDir = new File(sdcardPath);
            oldDir.renameTo(newDir);
        }else{
            ensureDirectory(pathString);
        }
        
        return pathString;
    }
    
    /**
     * 取得HTML存放路径
     */
    public static String getHtmlDir()
    {
        String pathString;
        String phonePath = "/data/data/com.mirotra.client/com.mirotra.client/html";
        try
        {
            if (isSdcardSelected())
            {
                pathString = Environment.getExternalStorageDirectory().getPath()
                        + "/com.mirotra.client/html";
            }
            else
            {
                pathString = phonePath;
            }
        }
        catch (Exception e)
        {
            pathString = phonePath;
        }
        ensureDirectory(pathString);
        return pathString;
    }
    
    /**
     * 取得报纸缓存存放路径
     */
    public static String getPaperCacheDir()
    {
        String pathString;
        String phonePath = "/data/data/com.mirotra.client/com.mirotra.client/paper/";
        try
        {
            if (isSdcardSelected())
            {
                pathString = Environment.getExternalStorageDirectory().getPath() + "/com.mirotra.client/paper/";
            }
            else
            {
                pathString = phonePath;
            }
        }
        catch (Exception e)
        {
            pathString = phonePath;
        }
        ensureDirectory(pathString);
        return pathString;
    }
    
    public static boolean isImageCached(String url)
    {
        String imageFilePath = null;
        
        if (!StringUtils.isEmpty(url) && url.startsWith("http://"))
        {
            imageFilePath = "/sdcard/com.mirotra.client/.Images/"
                    + getCacheFileName(url);
            String phoneImageFilePath = "/data/data/com.mirotra.client/com.mirotra.client/.Images/"
                    + getCacheFileName(url);
            String backImageFilePath = "/data/data/com.mirotra.client/bak_image/" + getCacheFileName(url);
            
            if (!FileExistUtils.exists(imageFilePath))
            {
                if (FileExistUtils.exists(phoneImageFilePath))
                {
                    imageFilePath = phoneImageFilePath;
                }
                else if (FileExistUtils.exists(backImageFilePath))
                {
                    imageFilePath = backImageFilePath;
                }
                else
                {
                    imageFilePath = null;
                }
            }
        }
        
        return imageFilePath != null && !"".equals(imageFilePath) ? true : false;
    }
    
    /**
     * 如果指定目录不存在则新建
     */
    private static void ensureDirectory(String dir)
    {
        File outputDir = new File(dir);
        if (!outputDir.exists())
        {
            outputDir.mkdirs();
        }
    }
    
    public static String getCacheFileName(String url)
    {
        String name = null;
        if (url != null)
        {
            // The suffix is everything from the last dot. It is kept in its original case when it
            // is .png, .jpg, .jpeg, .gif or .bmp, so a.JPG keeps .JPG. When the last dot lies in
            // the host name, the suffix includes the path and the name ends in .null. A null URL
            // gives null.
            int index = url.lastIndexOf(".");
            if (index != -1)
            {
                String suffix = url.substring(index);
                if (!".png".equalsIgnoreCase(suffix) && !".jpg".equalsIgnoreCase(suffix)
                        && !".jpeg".equalsIgnoreCase(suffix) && !".gif".equalsIgnoreCase(suffix)
                        && !".bmp".equalsIgnoreCase(suffix))
                {
                    // String.hashCode can be negative, so a cache name may start with a minus
                    // sign.
                    name = String.valueOf(url.hashCode()) + ".null";
                }
                else
                {
                    name = String.valueOf(url.hashCode()) + suffix;
                }
            }
            else
            {
                name = String.valueOf(url.hashCode()) + ".null";
            }
        }
        return name;
    }
    
    public static String getResponseCacheDir()
    {
        // This path is fixed on phone storage and does not depend on the storage choice.
        String pathString = "/data/data/com.mirotra.client/cache/response/";
        ensureDirectory(pathString);
        return pathString;
    }
    
    public static void setPendingMagazineRestore()
    {
        pendingMagazineRestore = true;
    }
    
    /**
     * 订阅媒体挂载或读取状态
     */
    public static void registerMediaReceiver(Context ctx)
    {
        // Only the first call, or the first call after unregisterMediaReceiver, stores ctx and
        // registers; later calls are ignored.
        if (receiverRegistered == false)
        {
            context = ctx;
            if (mediaReceiver == null)
            {
                mediaReceiver = new MediaMountReceiver();
                // 注册SD卡事件监听
                final IntentFilter mediaFilter = new IntentFilter();
                mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT);
                mediaFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
                mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
                mediaFilter.addAction(Intent.ACTION_MEDIA_SHARED);
                // Media broadcasts carry a file: URI as data, and a filter with no data scheme
                // does not match intents that have data. Without this line, none of these actions
                // would arrive.
                mediaFilter.addDataScheme("file");
                ctx.registerReceiver(mediaReceiver, mediaFilter);
                receiverRegistered = true;
            }
        }
    }
    
    /**
     * 取消订阅媒体状态
     */
    public static void unregisterMediaReceiver(Context ctx)
    {
        if (null != mediaReceiver)
        {
            // The flags are reset only after unregisterReceiver succeeds. If it throws, the state
            // is left as it was and the exception is printed.
            if (receiverRegistered == true)
            {
                try
                {
                    ctx.unregisterReceiver(mediaReceiver);
                    receiverRegistered = false;
                    mediaReceiver = null;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * 设置Context
     * 
     * @param context
     */
    public static void setContext (Context context)
    {
        // Replaces the context used by isSdcardSelected and MediaMountReceiver; it does not
        // register the receiver again.
        StorageUtils.context = context;
    }
    
    /**
     * 清除响应缓存目录下的所有文件
     */
    public static void clearResponseCache()
    {
        File responseCacheDir = new File("/data/data/com.mirotra.client/cache/response/");
        
        if (responseCacheDir.isDirectory() && responseCacheDir.exists())
        {
            // Only plain files directly inside the folder are deleted. Subfolders and their
            // contents stay, and a delete that fails is not reported.
            File[] files = responseCacheDir.listFiles();
            if (files != null)
            {
                for (File file : files)
                {
                    if (file.isFile() && file.exists())
                    {
                        try
                        {
                            file.delete();
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            }
        }
    }
}
