/*
 * Fetches news catalogs from the server and caches them per catalog key in a static map.
 * loadDataInMainActivity runs the request on the calling thread and builds one NewsCatalogData per
 * catalog child. It stores the list under the current AppConfig.getCatalogKey(), and getCatalogs
 * reads it back. Both map accesses lock on the class, so another thread never reads a half-stored
 * entry.
 */
package com.neusoft.qixuetong.model;

import android.os.Bundle;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.form.NewsCatalogData;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.result.DescriptionResult;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述：资讯的栏目，按栏目键（AppConfig.getCatalogKey）记下。向服务器取栏目（getNewsCatalogs，参数
 * enterpriseId）在调用的线程上进行，应答中每个catalog元素（id、name）是一个栏目。
 */
public final class NewsViewModel {
    private static final String TAG = "NewsViewModel";

    /**
     * Maps a catalog key to an ArrayList of NewsCatalogData; guarded by the NewsViewModel class
     * lock.
     */
    private static final HashMap catalogs = new HashMap();

    private NewsViewModel() {
    }

    /**
     * 记下的栏目，还没取到时为null
     */
    public static synchronized ArrayList getCatalogs(String key) {
        return (ArrayList) catalogs.get(key);
    }

    public static void loadDataInMainActivity() {
        // When offline it returns quietly and leaves any cached list in place.
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("enterpriseId", ErrorMessages.enterpriseId);
        try {
            DescriptionResult root = AbsPresenter.post("getNewsCatalogs", params);
            // Any code other than the string 0, including a missing attribute, drops the reply and
            // keeps the previous list.
            if (!"0".equals(root.getAttribute("code"))) {
                return;
            }
            ArrayList list = new ArrayList();
            for (DescriptionResult item : root.getChildren("catalog")) {
                NewsCatalogData catalog = new NewsCatalogData();
                catalog.catalogNewsId = item.getAttribute("id");
                catalog.catalogName = item.getAttribute("name");
                list.add(catalog);
            }
            synchronized (NewsViewModel.class) {
                // The key is read when the list is stored, not when the request starts, so a key
                // change during the request files the list under the new key. A reply with no
                // catalog children stores an empty list, so getCatalogs then returns an empty list
                // rather than null.
                catalogs.put(AppConfig.getCatalogKey(), list);
            }
        }
        catch (IOException | RuntimeException e) {
            // IO failures and runtime errors while reading the reply are logged and leave the map
            // as it was.
            Logger.error(TAG, "news catalogs failed", e);
        }
    }
}
