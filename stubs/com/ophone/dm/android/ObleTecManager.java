// Stand-in for the outside offer-wall (ads) SDK; not the vendor's code.
package com.ophone.dm.android;

import android.content.Context;

/** Ads are not rebuilt: the offer wall shows nothing. */
public class ObleTecManager {
    private static ObleTecManager instance;
    private String userId;

    private ObleTecManager() {
    }

    public static synchronized ObleTecManager getInstance(Context context) {
        if (instance == null) {
            instance = new ObleTecManager();
        }
        return instance;
    }

    public void showOfferWall(Context context) {
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
