package com.obletec.bplusc.web;

/**
 * 描述：“我的报刊”页面，地址为URL
 */
public class NewsstandWebPage extends WebPageActivity {
}
