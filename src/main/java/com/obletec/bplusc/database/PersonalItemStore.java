/*
 * Builds the personal page's entries once, on first use, and keeps them in a shared cached list.
 * getItems hands each caller a new list that holds the same item objects. saveUrl writes the
 * preference and also updates the matching cached item in place, so items already handed out see
 * the new address. Both public methods synchronize on the class.
 */
package com.obletec.bplusc.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.util.ErrorMessages;
import com.mirotra.client.R;

import java.util.ArrayList;

/**
 * 描述：个人页的八项，顺序即页上各行的顺序：排行、兑换码、最近阅读、书架、书签、收藏、客户端、设置。
 * 标题取自资源，网页项的地址由主界面数据（MainPagePresenter）存在SharedPreferences "personal_items"中，
 * 不是完整地址时相对于服务器地址。各项对象共用，存入的地址即时生效。
 */
public final class PersonalItemStore {
    /**
     * Ids in page order; the i-th id pairs with the i-th string of the title array, so that array
     * needs at least eight entries.
     */
    private static final int[] PERSON_IDS = { 0, 2, 4, 3, 9, 5, 10, 6 };

    private static ArrayList<PersonalItem> items;

    private PersonalItemStore() {
    }

    private static SharedPreferences prefs() {
        return ErrorMessages.getContext().getSharedPreferences("personal_items", Context.MODE_PRIVATE);
    }

    public static synchronized ArrayList getItems() {
        if (items == null) {
            String[] titles = ErrorMessages.getContext().getResources().getStringArray(R.array.personal_items);
            items = new ArrayList<PersonalItem>();
            for (int i = 0; i < PERSON_IDS.length; i++) {
                PersonalItem item = new PersonalItem();
                item.personId = PERSON_IDS[i];
                item.title = titles[i];
                // The key is "url" followed by the id, e.g. url9 for id 9; a missing key leaves
                // the address null.
                item.url = resolve(prefs().getString("url" + item.personId, null));
                items.add(item);
            }
        }
        return new ArrayList(items);
    }

    /**
     * 存入personId那一项的网页地址
     */
    public static synchronized void saveUrl(int personId, String url) {
        // commit writes synchronously before the cached item changes; a null url stores null, and
        // the item's address becomes null.
        prefs().edit().putString("url" + personId, url).commit();
        if (items != null) {
            for (PersonalItem item : items) {
                if (item.personId == personId) {
                    item.url = resolve(url);
                }
            }
        }
    }

    private static String resolve(String url) {
        // An address starting with http is kept as is; any other gets the server address put in
        // front, e.g. "files/a.html" becomes the server address followed by "files/a.html". Null
        // stays null.
        return url == null || url.startsWith("http") ? url : AppConfig.getServerUrl() + url;
    }
}
