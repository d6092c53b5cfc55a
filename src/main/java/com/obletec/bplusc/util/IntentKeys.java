/*
 * Holds shared string keys: a list of column names and the extra keys that intents in the app use
 * to pass values.
 */
package com.obletec.bplusc.util;

/**
 * 描述：关于Intent的键值
 * 
 */
public final class IntentKeys
{
    /**
     * Twenty-five names beginning with _id; any code that reads a column by its index in this
     * array depends on this order.
     */
    public static final String[] columnNames = { "_id", "name", "type", "size", "uri", "content_id", "content_name",
        "download_time", "path", "send_url", "download_size", "image_path", "charge_mode", "content_type",
        "chapter_id", "speed", "image_uri", "chapter_name", "page", "desc", "initial", "update_order", "mime_type",
        "read_progress", "is_ordered" };

    public static String  fromBplusc            = "from_bplusc";
    
    public static String  fromC           = "from_c";
    
    public static String  bookName            = "book_name";
    
    public static String  bigLogo            = "big_logo";

    public static String  contentKey    = "content";
    
    public static String  shareObject    = "shareObj";

    public static String  rtId          = "rtid";

    public static String  ppId          = "ppid";

    public static String  std        = "std";
    
    /**
     * typeKey holds the same string as the type entry in columnNames.
     */
    public static String  typeKey       = "type";

    public static String  urlKey        = "url";

    public static String  statusKey     = "status";

    public static String  extendKey       = "extend";

}
