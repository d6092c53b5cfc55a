/*
 * Turns the welcome reply into WelcomeItem objects and starts image downloads for pages whose
 * image file is missing. The polling helpers read the polling child's type and time, and return an
 * empty string when the child or the attribute is absent. parse sends one completion message
 * itself only when it started no download; otherwise completion is left to the DownloadPresenter
 * requests, which report to the same handler.
 */
package com.obletec.bplusc.httpservice.block.parser;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.request.HttpRequestType;
import com.obletec.bplusc.presenter.DownloadPresenter;
import com.obletec.bplusc.presenter.model.PresenterResponse;
import com.obletec.bplusc.presenter.result.DescriptionResult;
import com.obletec.bplusc.util.StorageUtils;
import com.obletec.bplusc.view.WelcomeItem;

import java.io.File;
import java.util.ArrayList;

/**
 * 描述：欢迎页应答的解析。各页的图片存到图片目录（与DownloadPresenter的图片下载同一路径），本地没有的
 * 交给DownloadPresenter下载，结果（what 1）送到handler；都已在本地时直接送一条成功的结果。
 * 图片地址不是完整地址时相对于服务器地址。
 */
public final class PaperWelcomeParser {
    private final Handler handler;

    public PaperWelcomeParser(Handler handler) {
        this.handler = handler;
    }

    public static String getPollingType(PresenterResponse response) {
        DescriptionResult polling = response.root.getChild("polling");
        return polling == null || polling.getAttribute("type") == null ? "" : polling.getAttribute("type");
    }

    public static String getPollingTime(PresenterResponse response) {
        DescriptionResult polling = response.root.getChild("polling");
        return polling == null || polling.getAttribute("time") == null ? "" : polling.getAttribute("time");
    }

    public ArrayList parse(PresenterResponse response) {
        ArrayList items = new ArrayList();
        boolean downloading = false;
        for (DescriptionResult page : response.root.getChildren("welcome")) {
            WelcomeItem item = new WelcomeItem();
            item.showType = page.getAttribute("showType");
            item.detailUrl = page.getAttribute("detailUrl");
            item.imageUrl = page.getAttribute("imageUrl");
            item.shareText = page.getAttribute("shareText");
            item.onlineUrl = page.getAttribute("onlineUrl");
            if (item.imageUrl != null) {
                // Relative image addresses get the server address in front before the path is
                // computed, so the cache name comes from the full address.
                if (!item.imageUrl.startsWith("http")) {
                    item.imageUrl = AppConfig.getServerUrl() + item.imageUrl;
                }
                item.imagePath = StorageUtils.getImagesDir() + StorageUtils.getCacheFileName(item.imageUrl);
                // Each missing image starts its own request; a reply with three missing images
                // starts three downloads, each reporting to the handler.
                if (!new File(item.imagePath).exists()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", item.imageUrl);
                    new DownloadPresenter(handler, HttpRequestType.DOWNLOAD_IMAGE_HTTP).sendRequest(bundle);
                    downloading = true;
                }
            }
            items.add(item);
        }
        if (!downloading) {
            // Sends what 1 with both args 0 when every image is already local, no page has an
            // image address, or the reply has no welcome pages.
            handler.sendMessage(Message.obtain(handler, 1, 0, 0));
        }
        return items;
    }
}
