/*
 * Reads a template XML file into one object holding a name, version, title, bind text, a block
 * display order string and up to five blocks. parse walks the document with a pull parser. It
 * takes the template attributes and the text of title, blockDisplayOrder and bindText, and hands
 * each block whose type is 1 to 5 to parseBlock, which fills a fresh BlockInfo up to that block's
 * end tag. Any parse error is logged, and whatever was read so far is returned.
 */
package com.obletec.bplusc.reader;

import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 描述：xml中所有参数信息
 */
public final class TemplateInfo
{
    
    /**
     * 模版名称
     */
    public String templateName;
    
    /**
     * 版本
     */
    public String version;
    
    /**
     * 标题信息
     */
    public String title;
    
    /**
     * 更换文字
     */
    public String bindText; 
    
    /**
     * 信息顺序
     */
    public String blockDisplayOrder;
    
    /**
     * 信息列表
     */
    public BlockInfo[] blocks;
    
    /**
     * The order string lists all five block types and the array has five slots. A slot stays null
     * unless the file has a block of that type.
     */
    public TemplateInfo()
    {
        templateName = "";
        version = "";
        title = "资费";
        bindText = "";
        blockDisplayOrder = "1|2|3|4|5";
        blocks = new BlockInfo[5];
    }
    
    /**
     * 封装XML解析器
     * @param filePath 地址
     * @return TemplateInfo xml解析插件
     */
    public static TemplateInfo parse(String filePath)
    {
        // The stream is declared outside the try so the finally block can close it whether parsing
        // succeeds or throws.
        InputStream is = null;
        TemplateInfo retInfo = null;
        try {
            is = new FileInputStream(filePath);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(is, null);
            int eventType = parser.getEventType();
            // retInfo is created only after the file opens and the parser is set up. If either
            // step throws, parse returns null instead of a default object.
            retInfo = new TemplateInfo();

            // parseBlock and nextText move the parser forward themselves, so next() here resumes
            // after whatever they consumed.
            for (; eventType != XmlPullParser.END_DOCUMENT; eventType = parser
                    .next())
            {
                String name = null;
                switch (eventType)
                {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if (name.equals("template"))
                        {
                            // 获得xml文档的根节点
                            retInfo.templateName = parser.getAttributeValue(null, "name");
                            // getAttributeValue returns null for a missing attribute, so
                            // templateName and version can end up null instead of the empty
                            // defaults.
                            retInfo.version = parser.getAttributeValue(null, "version");
                        }
                        else if ("title".equals(name))
                        {
                            // A title inside a block is consumed by parseBlock, so only a title
                            // outside any accepted block reaches here.
                            retInfo.title = parser.nextText();
                        }
                        else if (name.equals("blockDisplayOrder"))
                        {
                            retInfo.blockDisplayOrder = parser.nextText();
                        }
                        else if ("bindText".equals(name))
                        {
                            retInfo.bindText = parser.nextText();
                            Logger.debug("xr", "[CPITTemplateInfo] retInfo.bindText = " + retInfo.bindText);
                        }
                        else if (name.equals("block"))
                        {
                            String blockType = parser.getAttributeValue(null, "type");
                            if (!TextUtils.isEmpty(blockType))
                            {
                                // 检查下标合法性
                                int index = StringUtils.parseInt(blockType, -1) - 1;
                                // The type is 1-based: type 3 fills index 2. Type 0 or 6 falls
                                // outside 0 to 4 and the block is skipped. Its inner tags are then
                                // read by this loop, so a title inside it would set the template
                                // title.
                                if (index >= 0 && index <= 4)
                                {
                                    // A later block with the same type replaces the earlier one in
                                    // its slot.
                                    retInfo.blocks[index] = new BlockInfo();
                                    retInfo.blocks[index].type = blockType;
                                    parseBlock(parser, retInfo.blocks[index]);
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e)
        {
            // A bad path or malformed XML ends the walk here, and the caller gets retInfo filled
            // as far as parsing reached.
            Logger.debug("xr", "[CPITTemplateInfo] getTemplateInfo Exception = " + e);
            e.printStackTrace();
        } 
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            is = null;
        }
        return retInfo;
    }
    
    /**
     * 解析每个block
     * 
     * @param parser xml解析
     * @param block block
     * @throws IOException 文件打开失败
     * @throws XmlPullParserException xml抛出异常
     */
    private static void parseBlock(XmlPullParser parser, BlockInfo block) throws IOException, XmlPullParserException
    {
        String name;
        // nextTag moves to the block's first child. If non-whitespace text comes first, nextTag
        // throws and the whole parse ends in the caller's catch.
        parser.nextTag();
        for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next())
        {
            name = parser.getName();
            switch (eventType)
            {
                case XmlPullParser.START_DOCUMENT:
                    break;
                // Child tag names match ignoring case, while the block end test below needs
                // exactly "block".
                case XmlPullParser.START_TAG:
                    // Only a value of "1" keeps border on. Any other value, or a missing
                    // attribute, turns it off and overrides the default true.
                    if (name.equalsIgnoreCase("border"))
                    {
                        // 是否描边
                        block.border = "1".equalsIgnoreCase(parser.getAttributeValue(null, "value"));
                    }
                    else if (name.equalsIgnoreCase("title"))
                    {
                        // 标题
                        block.title = parser.nextText();
                    }
                    else if (name.equalsIgnoreCase("logo"))
                    {
                        // This inner loop reads the logo's children: text sets logoText and img
                        // supplies src. It stops at the logo end tag, so the outer loop goes on
                        // with the block's next child.
                        parser.nextTag();
                        logoLoop:
                        for (int eventTypeLogo = parser.getEventType(); eventTypeLogo != XmlPullParser.END_DOCUMENT; eventTypeLogo = parser
                                .next())
                        {
                            String nameLogo = parser.getName();
                            
                            // 获取logo的标签和图像
                            switch (eventTypeLogo)
                            {
                                case XmlPullParser.START_TAG:
                                    if (nameLogo.equalsIgnoreCase("text"))
                                    {
                                        // 标签
                                        block.logoText = parser.nextText();
                                    }
                                    else if (nameLogo.equalsIgnoreCase("img"))
                                    {
                                        // 图像
                                        block.imageSrc = parser.getAttributeValue(null, "src");
                                    }
                                    break;
                                case XmlPullParser.END_TAG:
                                    if (nameLogo.equals("logo"))
                                    {
                                        // logo结束，继续解析block的其他内容
                                        break logoLoop;
                                    }
                                    break;
                                default:
                                    break;
                                    
                            }
                        }
                    }
                    else if (name.equalsIgnoreCase("outLink"))
                    {
                        // 外链
                        block.linkHref = parser.getAttributeValue(null, "href");
                        // href must be read before nextText, because nextText moves the parser to
                        // the end tag, where attributes can no longer be read.
                        block.linkText = parser.nextText();
                    }
                    else if (name.equalsIgnoreCase("button"))
                    {
                        // 按钮类别
                        String id = parser.getAttributeValue(null, "id");
                        String styleClass = parser.getAttributeValue(null, "class");
                        // Buttons without an id are skipped. A repeated id keeps the class of the
                        // last one, and a missing class is stored as null.
                        if (!TextUtils.isEmpty(id))
                        {
                            block.buttons.put(id, styleClass);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Reaching the block's end tag returns control to parse. Without one, the loop
                    // runs on to END_DOCUMENT.
                    if (name.equals("block"))
                    {
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
