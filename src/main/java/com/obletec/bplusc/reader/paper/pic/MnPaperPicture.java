/*
 * Picks the page URL: a file URI built from IMAGE_GROUP for local content, otherwise the parent's
 * start URL.
 */
package com.obletec.bplusc.reader.paper.pic;

import android.net.Uri;

import com.obletec.bplusc.web.WebPageActivity;

import java.io.File;

/**
 * 报纸图片页：在线图片为启动意图的URL；本地内容（MN_PAPER_FROM_LOCAL_MEB）的图片为IMAGE_GROUP所指的文件。
 */
public class MnPaperPicture extends WebPageActivity {
    @Override
    protected String getStartUrl() {
        String group = getIntent().getStringExtra("IMAGE_GROUP");
        // Both conditions must hold; a local flag without IMAGE_GROUP still falls back to the
        // parent URL.
        if (getIntent().getBooleanExtra("MN_PAPER_FROM_LOCAL_MEB", false) && group != null) {
            return Uri.fromFile(new File(group)).toString();
        }
        return super.getStartUrl();
    }
}
