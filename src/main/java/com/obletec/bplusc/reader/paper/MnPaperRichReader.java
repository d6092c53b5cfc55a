package com.obletec.bplusc.reader.paper;

import com.obletec.bplusc.web.WebPageActivity;

/**
 * 报纸的封面和目录页（启动意图的URL）。页面的返回不在网页历史中后退，由页面脚本处理。
 */
public class MnPaperRichReader extends WebPageActivity {
}
