/*
 * Requests one page of the paper through a presenter built with this handler, and handleMessage
 * receives the reply with msg.obj as the parsed DescriptionResult tree and msg.arg1 as the status.
 * On success it writes paper state into the reader (loadFailed, isReloading, contentInfo,
 * contentId, pageCount). It builds two forms of the page: plain text for reading aloud and HTML
 * for the web view. It reports page info to the listener before handing over the PageData, then
 * messages the reader's progressHandler. On failure it records the failure, hides progress and
 * shows a toast instead.
 */
package com.obletec.bplusc.reader.paper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.obletec.bplusc.data.loader.LocalBookLoader;
import com.obletec.bplusc.presenter.PaperPagePresenter;
import com.obletec.bplusc.presenter.result.DescriptionResult;
import com.obletec.bplusc.reader.page.PageData;
import com.mirotra.client.R;

import org.json.JSONObject;

/**
 * 版面数据的加载: 向服务器取报纸的一版, 排成版面正文(版名, 各篇的标题和正文; 朗读用)和版面页面(PageData.content,
 * 各篇有视频时带播放按钮, 由页面脚本startNewsVideoPlayer播放), 先报版面信息再交出数据.
 * 取不到时记下加载失败; 无网络时(-2)等网络恢复后由广播接收者重新加载.
 */
final class PaperPageLoader extends Handler {
    final MnPaperReader reader;

    private final LocalBookLoader listener;

    /**
     * Built with this handler, so the presenter's replies reach handleMessage below.
     */
    private final PaperPagePresenter presenter = new PaperPagePresenter(this);

    PaperPageLoader(MnPaperReader reader, LocalBookLoader listener) {
        this.reader = reader;
        this.listener = listener;
    }

    /** 取第index版(从0起) */
    final void load(int index) {
        Bundle params = new Bundle();
        params.putString("url", reader.paperUrl);
        // The page index travels as a string parameter next to the paper URL.
        params.putString("page", String.valueOf(index));
        presenter.sendRequest(params);
    }

    final void release() {
        presenter.release();
    }

    @Override
    public final void handleMessage(Message msg) {
        DescriptionResult root = (DescriptionResult) msg.obj;
        DescriptionResult page = root == null ? null : root.getChild("page");
        // Any nonzero status, or a reply lacking the page or paper node, counts as a failure; a
        // negative status selects the network hint, while a positive status or missing nodes
        // selects the load-failed text.
        if (msg.arg1 != 0 || page == null || root.getChild("paper") == null) {
            reader.loadFailed = true;
            reader.isReloading = false;
            reader.hideProgress();
            Toast.makeText(reader, msg.arg1 < 0 ? R.string.network_error_hint : R.string.paper_load_failed,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        reader.loadFailed = false;
        reader.isReloading = false;
        reader.contentInfo = root.getChild("paper");
        // The id is taken only from the first page that arrives and is kept for every later page.
        if (reader.contentId == null) {
            reader.contentId = reader.contentInfo.getAttribute("id");
        }
        // Integer.parseInt throws on a missing or non-numeric attribute, so both page count and
        // index must come back as digits.
        reader.pageCount = Integer.parseInt(reader.contentInfo.getAttribute("pages"));
        int index = Integer.parseInt(page.getAttribute("index"));
        // The text is the page title followed by each article as a blank line, its title, a
        // newline and its body, e.g. "Sports\n\nFinal\nWe won"; its length becomes the PageData
        // length.
        StringBuilder text = new StringBuilder(page.getAttribute("title"));
        StringBuilder html = new StringBuilder("<h3>").append(TextUtils.htmlEncode(page.getAttribute("title")))
                .append("</h3>");
        for (DescriptionResult article : page.getChildren("article")) {
            text.append("\n\n").append(article.getAttribute("title")).append('\n').append(article.getText());
            html.append("<h4>").append(TextUtils.htmlEncode(article.getAttribute("title"))).append("</h4><p>")
                    .append(TextUtils.htmlEncode(article.getText()).replace("\n", "<br>")).append("</p>");
            DescriptionResult video = article.getChild("video");
            if (video != null) {
                // 居中: 点版面两侧翻版
                html.append("<p align=\"center\"><button onclick=\"")
                        .append("window.bplusc.callBack('startNewsVideoPlayer', JSON.stringify({videoId: ")
                        .append(TextUtils.htmlEncode(JSONObject.quote(video.getAttribute("id"))))
                        .append("}))\">&#9654; ").append(TextUtils.htmlEncode(reader.getString(R.string.tts_play)))
                        .append("</button></p>");
            }
        }
        // Page info goes out before the data, so listeners know the page count and title when the
        // content arrives.
        listener.onPageInfo(reader.pageCount, index, page.getAttribute("title"));
        // The page index is passed as the PageData start, which PaperPageManager reads back as the
        // page number.
        PageData data = new PageData(index, text.length(), text);
        data.content = html.toString().toCharArray();
        listener.onDataLoaded(data, index);
        reader.progressHandler.sendEmptyMessage(0);
    }
}
