/*
 * Locates template files in the HTML directory from StorageUtils and refreshes the template
 * images. hasXmlFile and buildXmlPath share the path pattern templateId_name.xml in that
 * directory. hasAllImages checks four fixed files under images. redownloadImage deletes the cached
 * archive and requests a fresh download, and TemplateManagerHandler unpacks the result into the
 * directory.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.io.File;

import com.obletec.bplusc.httpservice.download.AppContext;
import com.obletec.bplusc.httpservice.request.HttpRequestType;
import com.obletec.bplusc.presenter.DownloadPresenter;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtils;

/**
 * 描述：模版管理
 */
public final class TemplateManager
{
    /**
     * 本地路径缓存
     */
    String localDir;
    
    /** 
     * 图片path
     */
    String imagePath;
    
    /**
     * handler
     */
    private Handler handler = new TemplateManagerHandler(this);
    
    /** 
     * 当前上下文
     */
    private Context context;
    
    /**
     * 模版上下文
     * 
     * @param context 传入对象
     */
    public TemplateManager(Context context)
    {
        this.context = context;
        localDir = StorageUtils.getHtmlDir();
    }
    
    /**
     * 判断xml文件是否存在
     * 
     * @param templateId templateId
     * @param filename filename
     * @return true or false
     */
    public boolean hasXmlFile(String templateId, String filename)
    {
        // For templateId 7 and filename fee this is localDir/7_fee.xml. It must match
        // buildXmlPath.
        String localPath = localDir + "/" + templateId + "_" + filename + ".xml";
        File file = new File(localPath);
        return file.exists();
    }
    
    /**
     * 判断文件是否存在
     * @param filename 文件名
     * @return true or false
     */
    public boolean hasFile(String filename)
    {
        // filename is joined to localDir as given, so it may include subfolders such as
        // images/button_blue.png.
        String localpath = localDir + "/" + filename;
        
        File file = new File(localpath);
        return file.exists();
    }
    
    /**
     * 本地的图片是否存在，结果为是，真；结果为否，假
     * @return true 存在， false 不存在
     */
    public boolean hasAllImages()
    {
        // 本地路径
        String bluePath = localDir + "/images/button_blue.png";
        String greyPath = localDir + "/images/button_grey.png";
        String memberPath = localDir + "/images/member_arr_bg.png";
        String preferentialPath = localDir + "/images/preferential_arr_bg.png";
        
        File fileBlue = new File(bluePath);
        File fileGrey = new File(greyPath);
        File fileMember = new File(memberPath);
        File filePreferential = new File(preferentialPath);
        boolean flag = false;
        // All four files must exist; a single missing file gives false.
        if (fileBlue.exists() && fileGrey.exists() && fileMember.exists() && filePreferential.exists())
        {
            flag = true;
        }
        return flag;
    }
    
    /**
     * 重新下载图片 
     */
    public void redownloadImage()
    {
        String localDirGzip = StorageUtils.getImagesDir();
        String localPathGzip = localDirGzip + AppContext.getFileName(ErrorMessages.getTemplateImageUrl(), ".gzip");
        Logger.debug("xr", "[CPRITemplateManager] deleteLocalFile path = " + localPathGzip);
        // The cached archive, named from the image URL with a .gzip suffix, is deleted before the
        // new request is sent.
        AppContext.deleteFile(localPathGzip);
        // The presenter reports to this manager's handler, so unpacking happens in
        // TemplateManagerHandler, not here.
        DownloadPresenter presenter = new DownloadPresenter(handler, HttpRequestType.DOWNLOAD_IMAGE_HTTP);
        Bundle bundle = new Bundle();
        bundle.putString("url", ErrorMessages.getTemplateImageUrl());
        presenter.sendRequest(bundle);
    }
    
    /**
     * 构造xml路径
     * @param templateId templateId
     * @param name name
     * @return string
     */
    public String buildXmlPath(String templateId, String name)
    {
        return localDir + "/" + templateId + "_" + name + ".xml";
    }
    
}
