package com.obletec.bplusc.reader;

/**
 * 描述：item项
 */
public class ReaderItem
{

    // 标题
    private String title;
    
    // 数据
    private String value;
    
    // 类型
    protected int type = TYPE_TXT;
    
    // 默认类型
    private static final int TYPE_TXT = 0x3;
    
    /**
     * 构造
     */
    public ReaderItem()
    {
        // title is private and never assigned in this class, so getTitle always returns null.
        // TYPE_TXT is 0x3 both here and in the field initializer.
        type = TYPE_TXT;
    }

    /**
     * 构造一个类型
     * @param type type
     * @param value value
     */
    public ReaderItem(int type, String value)
    {
        // type and value are stored without any check, and value may be null.
        this.type = type;
        this.value = value;
    }
    
    /**
     * 获取类型
     * @return type type
     */
    public int getType()
    {
        return type;
    }
    
    /**
     * 获取值
     * @return value
     */
    public String getValue()
    {
        return value;
    }
    
    /**
     * 获取标题
     * @return title
     */
    public String getTitle()
    {
        return title;
    }
    
}
