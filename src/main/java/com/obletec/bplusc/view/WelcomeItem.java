/*
 * A plain Serializable holder of one welcome screen's strings, with no behaviour; the fixed
 * serialVersionUID keeps serialized copies compatible while the fields stay unchanged.
 */
package com.obletec.bplusc.view;

import java.io.Serializable;

/**
 * 描述：一张欢迎页：图片（服务端地址和下载后的本地路径）、展示方式、详情和在线地址、分享文字
 */
public class WelcomeItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String showType;

    public String detailUrl;

    public String imageUrl;

    /** 图片的本地路径 */
    public String imagePath;

    public String shareText;

    public String onlineUrl;
}
