package com.obletec.bplusc.reader;

/**
 * 描述：按钮类型
 */
public enum ToolbarButton
{
    /** 空白  */
    NULL,
    /** 进度条按钮  */
    PROGRESSBUTTON,
    /** 显示按钮  */
    DISPLAYBUTTON,
    /** 字体按钮  */
    FONTSIZE,
    /** 更多按钮  */
    MOREBUTTON,
    /** 朗读按钮  */
    TTSBUTTON,
    /** 日夜模式切换按钮  */
    DAYMODEBUTTON,
    /** 字体减小按钮  */
    FONTDECREASE,
    /** 字体增大按钮  */
    FONTINCREASE,
    /** 灯光减小按钮  */
    LIGHTDOWN,
    /** 灯光增大按钮  */
    LIGHTUP,
    /** 标准版式  */
    FORMATSTANDARD,
    /** 紧凑版式  */
    FORMATCOMPACT,
    /** 宽松版式  */
    FORMATLOOSE,
    /** 自定义版式  */
    FORMATUSERDEFINED,
    /** 平滑翻页  */
    FLIPSMOOTH,
    /** 仿真翻页  */
    FLIPSIMULATE,
    /** 水平移动  */
    FLIPTRANSLATE,
    /** 无效果  */
    FLIPNONE,
    /** 白底主题  */
    THEMEWHITE,
    /** 护眼主题  */
    THEMEGREEN,
    /** 羊皮纸主题 */
    THEMESHEEPSKIN,
    /** 粉色主题 */
    THEMEPINK,
    /** 深色主题 */
    THEMEDARK,
    /** 夜间模式  */
    THEMENIGHT,
    /** 日间模式  */
    THEMEDAY,
    /** 系统  */
    FONTSYSTEM,
    /** 宋体  */
    FONTSONGDYNASTY,
    /** 印刷体  */
    FONTPRINTED,
    /**
     * Constants are compared by identity and ordinal. Inserting one in the middle shifts the
     * ordinal of every later constant. NULL is an ordinary constant and is distinct from a null
     * reference.
     */
    FONTGROUP,
    /** 本地女声  */
    LOC_VOICE_FEMALE, 
    /** 本地男声  */
    LOC_VOICE_MALE,
    /** 女声  */
    VOICE_FEMALE,
    /** 男声  */
    VOICE_MALE,
    /** 小玲  */
    VOICE_NET_XIAOLING,
    /** 小慧  */
    VOICE_NET_XIAOHUI,
    /** 小莹  */
    VOICE_NET_XIAOYING,
    /** 小鑫  */
    VOICE_NET_XIAOXIN,
    /** 广东  */
    VOICE_NET_GUANGDONG,
    /** 四川  */
    VOICE_NET_SICHUAN,
    /** 东北 */
    VOICE_NET_DONGBEI,
    /**  湖南*/
    VOICE_NET_HUNAN,
    /**
     * 目录和书签按钮
     */
    CHAPTERANDBOOKMARK,
    /**
     * 添加书签按钮
     */
    ADDBOOKMARK,
    /**
     * 添加收藏按钮
     */
    COLLECTION,
    /**
     * 下载按钮
     */
    DOWNLOAD,
    /**
     * 下一个按钮
     */
    NEXTBUTTON,
    /**
     * 上一个按钮
     */
    PREBUTTON,
    /**
     * 重置按钮
     */
    RESETBUTTON,
    /**
     * 减小按钮
     */
    DECREASEBUTTON,
    /**
     * 增大按钮
     */
    INCREASEBUTTON,
    /**
     * TTs语音合成合成方式：本地
     */
    TTS_LOCAL,
    /**
     * TTs语音合成播放暂停按钮
     */
    TTSPLAYBUTTON,
    /**
     * TTs语音合成合成方式：在线
     */
    TTS_ONLINE,
    /**
     * TTs语音合成停止收听按钮
     */
    TTSFINISHBUTTON,
    /**
     * TTS语音合成更多按钮
     */
    TTSMOREBUTTON,
    /**
     * 分享按钮
     */
    SHAREBUTTON,
    /**
     * 推荐按钮
     */
    RECOMMENDBUTTON,
    /**
     * 赠票按钮
     */
    TICKETBUTTON,
    /**
     * 评分按钮
     */
    SCOREBUTTON,
    /**
     * 查看评论
     */
    COMMENTBUTTON,
    /**
     * 赠送礼物按钮
     */
    PRESENTBUTTON,
    /**
     * 详情按钮
     */
    DETAILBUTTON,
    /**
     * 书签按钮
     */
    BOOKMARKBUTTON,
    /**
     * 收藏按钮
     */
    COLLECTBUTTON,
    /**
     * 列表按钮
     */
    LISTBUTTON,
    /**
     * These lower-case names are used exactly as spelled. name() and valueOf() depend on that
     * spelling, so renaming any of them breaks lookups by string.
     */
    mixMode,
    bigPictureMode,
    morePictureMode,
    comfort,
    slow,
    close,
    /**
     * 播放按钮
     */
    PLAYBUTTON,
    /**
     * 亮度按钮
     */
    BRIGHTBUTTON,
    /**
     * 裁剪按钮
     */
    CUTTINGBUTTON,
    /**
     * 缩放按钮
     */
    ZOOMBUTTON,
    /**
     * 进度条拖动
     */
    SEEKBAR,
    /**
     * 屏幕旋转
     */
    ORIENTATIONBUTTON,
    /**
     * 退出阅读页
     */
    LEAVEREADERPAGE,
    /**
     * 添加至书架
     */
    ADDTOBOOKSHELF,
    /**
     * 评论
     */
    COMMENT,
    /**
     * 摘要页
     */
    ABSTRACTPAGE,
    /**
     * 10分钟定时
     */
    TIMER10,
    /**
     * 20分钟定时
     */
    TIMER20,
    /**
     * 30分钟定时
     */
    TIMER30,
    /**
     * 60分钟定时
     */
    TIMER60,
    /**
     * 90分钟定时
     */
    TIMER90,
    /**
     * 120分钟定时
     */
    TIMER120,
    /**
     * 全部选择按钮
     */
    ALLCHOICEBUTTON,
    /** 书本 */
    BOOKBUTTON,
    /** 作者 */
    AUTHORBUTTON,
    /** 简介 */
    BOOKINFOBUTTON,
    /** 标题栏的下载按钮 */
    TOPBAR_DOWNLOAD,
    /** 标题栏的评论按钮 */
    TOPBAR_COMMENT

};
