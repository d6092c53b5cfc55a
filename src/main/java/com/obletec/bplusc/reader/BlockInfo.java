/*
 * Holds one block read from a template XML file by TemplateInfo.parseBlock. The constructor sets
 * border to true, every string to empty and buttons to an empty map, so any field the XML leaves
 * out keeps that default.
 */
package com.obletec.bplusc.reader;

import java.util.HashMap;

/**
 * 描述：XML中block信息
 */
final class BlockInfo
{
    /**
     * 描边
     */
    boolean border;
    
    /**
     * 类型
     */
    String type;
    
    /**
     * 标题
     */
    String title;
    
    /**
     * 图像源
     */
    String imageSrc;
    
    /**
     * logo文字
     */
    String logoText;
    
    /**
     * 链接文本
     */
    String linkText;
    
    /**
     * 链接引用
     */
    String linkHref;
    
    /**
     * 按钮设置
     */
    HashMap buttons;
    
    BlockInfo()
    {
        border = true;
        type = "";
        title = "";
        imageSrc = "";
        logoText = "";
        linkText = "";
        linkHref = "";
        buttons = new HashMap();
    }

}
