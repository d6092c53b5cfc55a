package com.obletec.bplusc.shakelottery;

import com.obletec.bplusc.web.WebPageActivity;

/**
 * 描述：摇一摇的结果页（URL），页面可用closeShakeResultDialog关闭
 */
public class ResultDialog extends WebPageActivity {
}
