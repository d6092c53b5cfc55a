/*
 * Lists the plugin elements of a plugin-list reply as PluginInfoData, keeping reply order. Size
 * and version are copied as strings without being parsed.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.presenter.result.DescriptionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：插件列表应答的解析，按应答中的顺序列出各plugin元素
 */
public class PluginInfoParser {
    public List<PluginInfoData> parse(DescriptionResult root) {
        List<PluginInfoData> list = new ArrayList<PluginInfoData>();
        // A null root gives an empty list, never null. A missing attribute leaves the matching
        // field null.
        if (root != null) {
            for (DescriptionResult plugin : root.getChildren("plugin")) {
                PluginInfoData data = new PluginInfoData();
                data.pluginId = plugin.getAttribute("id");
                data.pluginName = plugin.getAttribute("name");
                data.url = plugin.getAttribute("url");
                data.totalSize = plugin.getAttribute("size");
                data.versionCode = plugin.getAttribute("version");
                list.add(data);
            }
        }
        return list;
    }
}
