/*
 * Binds request type 107 to the account action modifyPassword and inherits everything else from
 * AccountPresenter.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

/**
 * 描述：修改当前帐号的WLAN登录密码（oldPassword、newPassword，以应用密钥加密）；7071为会话失效，7074为原密码错误。
 */
public class ModifyPasswordPresenter extends AccountPresenter {
    public static final int REQUEST_TYPE = 107;

    public ModifyPasswordPresenter(Handler handler) {
        super(handler, REQUEST_TYPE, "modifyPassword");
    }
}
