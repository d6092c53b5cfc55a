/*
 * Finishes an image download for TemplateManager. On message 1 it stores the bundle's image_path
 * in the manager and unzips that archive into the manager's local directory. All other messages
 * are ignored.
 */
package com.obletec.bplusc.reader;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.util.ZipUtils;

/**
 * 描述：模版管理的信息处理器
 */
final class TemplateManagerHandler extends Handler
{

    /**
     * 模版管理者
     */
    final TemplateManager manager;
    
    /**
     * 构造
     * @param manager 活动
     */
    TemplateManagerHandler(TemplateManager manager)
    {
        this.manager = manager;
    }

    /**
     * 处理消息
     * @param msg 消息
     */
    @Override
    public final void handleMessage(Message msg)
    {
        if (msg.what == 1)
        {
            // 图片下载完成后进行解压
            if (msg.what == 1)
            {
                Bundle bundle = msg.getData();
                manager.imagePath = bundle.getString("image_path");
                
                // 解压文件，图片下载到指定的路径
                if (manager.imagePath != null)
                {
                    // imagePath is overwritten by every message 1, so a message without image_path
                    // sets it to null and nothing is unzipped.
                    ZipUtils.unzip(manager.imagePath, manager.localDir, true);
                }
            }
        }
    }
    
}
