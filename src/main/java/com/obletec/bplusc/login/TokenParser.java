/*
 * Extracts the value attribute of the token child, returning the empty string, never null, when
 * the element or the attribute is missing.
 */
package com.obletec.bplusc.login;

import com.obletec.bplusc.presenter.result.DescriptionResult;

/**
 * 描述：取令牌应答的解析：token元素的value为服务端加密的令牌
 */
final class TokenParser {
    static String parse(DescriptionResult data) {
        DescriptionResult token = data.getChild("token");
        String value = token == null ? null : token.getAttribute("value");
        return value == null ? "" : value;
    }
}
