/*
 * Parses the chapter list reply into a ChapterListRsp, keeping the server's item order.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

import com.obletec.bplusc.presenter.model.ChapterListRsp;
import com.obletec.bplusc.presenter.model.ChapterListRsp_ChapterInfo;
import com.obletec.bplusc.presenter.result.DescriptionResult;
import com.obletec.bplusc.util.StringUtils;

/**
 * 描述：一本书的章节目录（getChapterList），参数contentId、start（从第几项起）、count（项数）。应答的chapterList元素带
 * contentName、bigLogo，各项为chapter元素（id、name、type：3章节，2分册名）。结果码0时结果为ChapterListRsp。
 */
public class ChapterListPresenter extends AbsPresenter {
    public static final int REQUEST_TYPE = 67;

    public ChapterListPresenter(Handler handler) {
        super(handler);
    }

    @Override
    protected int getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    protected String getAction() {
        return "getChapterList";
    }

    @Override
    protected Object parseResult(DescriptionResult root) {
        DescriptionResult list = root.getChild("chapterList");
        // A reply without chapterList, such as an error reply, is passed through as the raw root.
        // Receivers must therefore check the type of obj.
        if (list == null) {
            return root;
        }
        ChapterListRsp rsp = new ChapterListRsp(list.getAttribute("contentName"), list.getAttribute("bigLogo"));
        for (DescriptionResult c : list.getChildren("chapter")) {
            rsp.getChapterList().add(new ChapterListRsp_ChapterInfo(c.getAttribute("name"),
                    StringUtils.parseInt(c.getAttribute("type"), ChapterListRsp_ChapterInfo.TYPE_CHAPTER), c.getAttribute("id")));
        }
        return rsp;
    }
}
