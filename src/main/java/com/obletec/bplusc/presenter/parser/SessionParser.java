/*
 * Takes the token from the session element of a login reply and stores it through
 * ErrorMessages.setToken. A single shared instance is handed out by getInstance.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.result.DescriptionResult;
import com.obletec.bplusc.util.ErrorMessages;

/**
 * 描述：登录应答中的会话。session元素的token成为之后各请求带的令牌。
 */
public final class SessionParser {
    private static final SessionParser instance = new SessionParser();

    /** 会话已失效、需重新登录 */
    public boolean needRelogin;

    public static SessionParser getInstance() {
        return instance;
    }

    public void parse(DescriptionResult root) {
        // root must not be null here. A reply without a session element leaves the stored token as
        // it was.
        DescriptionResult session = root.getChild("session");
        if (session != null) {
            ErrorMessages.setToken(session.getAttribute("token"));
        }
    }
}
