/*
 * Integer codes for where a share goes, read from EXTRA_SHARE_SCENE by WXEntryActivity.
 */
package com.mirotra.client.wxapi;

/**
 * 描述：微信分享的去处：好友会话或朋友圈
 */
public final class ShareScene {
    public static final int SHARE_TO_FRIEND = 0;

    public static final int SHARE_TO_CROWD = 1;

    private ShareScene() {
    }
}
