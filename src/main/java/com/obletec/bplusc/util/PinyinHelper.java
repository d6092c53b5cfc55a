/*
 * Maps the first character of a string to an uppercase index letter. Latin letters are uppercased
 * directly. Characters from U+4E00 to U+9FA5, plus U+3007, are looked up in a pinyin data file of
 * fixed six-character records. Anything else gives ~. ensurePinyinData runs PinyinDataBuilder only
 * when that file is absent, and the singleton constructor calls it. getInitial is static and does
 * not build the file itself, so the data has to be ensured first.
 */
package com.obletec.bplusc.util;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * 拼音转换工具类，使用前必须调用ensurePinyinData()。
 * 若拼音数据已存在则不会重复执行转换过程。
 */
public final class PinyinHelper
{
    private static PinyinHelper instance = null;

    private PinyinHelper()
    {
        ensurePinyinData(); 
    }
    
    public static PinyinHelper getInstance()
    {
        if (null == instance)
        {
            instance = new PinyinHelper();
        }
        return instance;
    }
    
    /**
     * 获取汉字字符串的首字母
     */
    public static String getInitial(String chineseStr)
    {
        // Empty input gives ~. So does any first character that is neither a Latin letter nor in
        // the handled ideograph range, or whose lookup yields nothing or none.
        if (StringUtils.isEmpty(chineseStr))
        {   
            return "~";
        }
        
        String alphaStr = "";
        char alphaChar = chineseStr.charAt(0);
        
        boolean isChinese = ('\u4e00' <= alphaChar && alphaChar <= '\u9fa5') || alphaChar == '\u3007';
        if (isChinese)
        {
            String pinyin = getPinyinOfChar(alphaChar).trim();
            if (!"none".equals(pinyin) && pinyin.length() > 0)
            {
                alphaStr = pinyin.substring(0, 1).toUpperCase();
                return alphaStr;
            }
        }
        else
        {
        	if ((alphaChar >= 'a' && alphaChar <= 'z') || (alphaChar >= 'A' && alphaChar <= 'Z'))
            {
                alphaStr = String.valueOf(alphaChar).toUpperCase();
                return alphaStr;
            }
        }
        
        return "~";
    }
    
    /**
     * 获取汉字的拼音
     */
    private static String getPinyinOfChar(char chinese)
    {
        String result = "";
        
        if (chinese == '\u3007')
        {
            // 获取数字零的拼音。
            result = "ling";
        }
        else
        {
            // The data file holds one six-character record per ideograph, starting at U+4E00, so
            // U+4E01 is read from character offset 6. FileReader.skip counts characters, not
            // bytes.
            long offset = ((int)chinese - 0x4e00) * 6;
            char[] pinyinBuf = new char[6];
            FileReader reader = null;
            try
            {
                reader = new FileReader("/data/data/com.mirotra.client/pinyin/pinyin.dat");
                reader.skip(offset);
                reader.read(pinyinBuf, 0, 6);
                reader.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            
            // If the file can't be opened or read, the buffer stays all NUL characters. trim
            // removes these, giving an empty string that getInitial turns into ~.
            result = new String(pinyinBuf).trim();
        }
        
        return result;
    }
    
    /**
     * 创建拼音数据，若拼音数据已存在，则会跳过
     */
    public static void ensurePinyinData()
    {
        File checkFile = new File("/data/data/com.mirotra.client/pinyin/pinyin.dat");
        if (!checkFile.exists())
        {
            PinyinDataBuilder dataBuilder = new PinyinDataBuilder();
            dataBuilder.build();
        }
    }
}
