/*
 * Builds an in-memory element tree from an XML reply with a pull parser, and lets the parsers
 * query it by child name. parse keeps a stack of open elements: a start tag creates an element and
 * attaches it to the top of the stack (or makes it the root), text is appended to the top element,
 * and an end tag pops it. Child queries match names exactly and follow document order.
 */
package com.obletec.bplusc.presenter.result;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：服务端应答（XML）的一个元素：名字、属性、文字和子元素。解析器从应答的根元素读取各自的数据。
 */
public class DescriptionResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;

    /**
     * Attribute values by name; getAttribute gives null for an attribute that is not present.
     */
    private final Map<String, String> attributes = new HashMap<String, String>();

    private final List<DescriptionResult> children = new ArrayList<DescriptionResult>();

    /**
     * Starts empty and collects every text event of the element, including whitespace between its
     * children.
     */
    private String text = "";

    public DescriptionResult(String name) {
        this.name = name;
    }

    /**
     * 读入一个XML文档，返回其根元素
     */
    public static DescriptionResult parse(InputStream in) throws IOException {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            // The stream is read with UTF-8 given as the input encoding.
            parser.setInput(in, "UTF-8");
            // Elements whose end tag has not been seen yet, innermost last.
            List<DescriptionResult> open = new ArrayList<DescriptionResult>();
            DescriptionResult root = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    DescriptionResult element = new DescriptionResult(parser.getName());
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        element.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    // With nothing open, this start tag is the document element.
                    if (open.isEmpty()) {
                        root = element;
                    }
                    else {
                        open.get(open.size() - 1).children.add(element);
                    }
                    open.add(element);
                }
                else if (event == XmlPullParser.TEXT && !open.isEmpty()) {
                    DescriptionResult current = open.get(open.size() - 1);
                    current.text = current.text + parser.getText();
                }
                else if (event == XmlPullParser.END_TAG) {
                    // Pops the innermost open element; in well-formed input it is the one this end
                    // tag closes.
                    open.remove(open.size() - 1);
                }
            }
            // null when the stream contains no element.
            return root;
        }
        catch (XmlPullParserException e) {
            // Parser errors are rethrown as IOException carrying only the message, so callers deal
            // with a single exception type.
            throw new IOException("bad reply: " + e.getMessage());
        }
    }

    public String getName() {
        return name;
    }

    public String getAttribute(String key) {
        return attributes.get(key);
    }

    /**
     * 元素的文字，去掉首尾空白
     */
    public String getText() {
        // Stored untrimmed and trimmed on each read, so indentation around children does not show.
        return text.trim();
    }

    /**
     * Returns the element's own list, so changes to it change the tree.
     */
    public List<DescriptionResult> getChildren() {
        return children;
    }

    /**
     * 名为childName的子元素
     */
    public List<DescriptionResult> getChildren(String childName) {
        // Builds a new list on each call; it is empty when no child matches.
        List<DescriptionResult> list = new ArrayList<DescriptionResult>();
        for (DescriptionResult child : children) {
            if (child.name.equals(childName)) {
                list.add(child);
            }
        }
        return list;
    }

    /**
     * 第一个名为childName的子元素，没有时为null
     */
    public DescriptionResult getChild(String childName) {
        // The first match in document order wins.
        for (DescriptionResult child : children) {
            if (child.name.equals(childName)) {
                return child;
            }
        }
        return null;
    }

    /**
     * 第一个名为childName的子元素的文字，没有时为null
     */
    public String getChildText(String childName) {
        DescriptionResult child = getChild(childName);
        return child == null ? null : child.getText();
    }

    /**
     * 清空内容，释放子元素
     */
    public void reset() {
        // The name is kept. The children are unlinked but not themselves reset.
        attributes.clear();
        children.clear();
        text = "";
    }
}
