/*
 * Collects the key/value description items of a reply and also merges them into a static map, so
 * values such as the recharge page address stay readable after the reply is gone. Both methods
 * lock that map while using it.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.result.DescriptionResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：描述项应答的解析。取到的描述项也记下来，供之后直接取用（如充值页地址）。
 */
public final class DescriptionParser {
    private static final Map<String, String> known = new HashMap<String, String>();

    /**
     * 应答中的描述项，键到值
     */
    public static Map<String, String> getDescriptions(DescriptionResult root) {
        Map<String, String> map = new HashMap<String, String>();
        if (root != null) {
            for (DescriptionResult item : root.getChildren("description")) {
                // A later item with the same key overwrites an earlier one. A missing key
                // attribute becomes a null key, which HashMap accepts.
                map.put(item.getAttribute("key"), item.getAttribute("value"));
            }
        }
        // The merge also runs for a null root, where it adds nothing. Values from later replies
        // replace earlier ones for the same key.
        synchronized (known) {
            known.putAll(map);
        }
        return map;
    }

    /**
     * 已取到的充值页地址，还没取过时为null
     */
    public static String getDefaultUrl() {
        synchronized (known) {
            // Stays null until a reply containing this key has gone through getDescriptions.
            return known.get("pub_rechargeable_bc_id");
        }
    }
}
