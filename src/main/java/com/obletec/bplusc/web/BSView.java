package com.obletec.bplusc.web;

/**
 * 描述：不带客户端参数的页面（JSWebView不给它加令牌、请求头和UA），地址为URL；页面关闭充值时结果为2
 */
public class BSView extends WebPageActivity {
}
