/*
 * Reads an app id from the package's manifest metadata and runs a check with it. When the check
 * returns false it shows a short not-installed toast that names the share scene. It finishes right
 * away in every case, without showing a layout.
 */
package com.mirotra.client.wxapi;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.mirotra.client.R;

/**
 * 描述：微信分享（EXTRA_SHARE_SCENE为ShareScene之一）。微信客户端不在时提示未安装并关闭。
 */
public class WXEntryActivity extends Activity {
    public static final String EXTRA_SHARE_SCENE = "share_scene";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays empty if the package lookup fails or there is no metadata; getString can also
        // leave it null when the wx_app_id key is absent.
        String appId = "";
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                appId = info.metaData.getString("wx_app_id");
            }
        }
        catch (PackageManager.NameNotFoundException e) {
        }
        if (!com.tencent.mm.sdk.openapi.n.a(this, appId).a()) {
            // Any value other than SHARE_TO_CROWD, including a missing extra, picks the friend
            // wording.
            int scene = getIntent().getIntExtra(EXTRA_SHARE_SCENE, ShareScene.SHARE_TO_FRIEND);
            Toast.makeText(this, getString(scene == ShareScene.SHARE_TO_CROWD ? R.string.share_to_wx_crowd
                    : R.string.share_to_wx_friend) + getString(R.string.plug_in_manage_status_uninstalled),
                    Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
