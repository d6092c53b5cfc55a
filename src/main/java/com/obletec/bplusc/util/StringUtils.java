/*
 * Null-tolerant string helpers: emptiness tests, number parsing that returns a caller default
 * instead of throwing, a URL shape check and phone number normalisation.
 */
package com.obletec.bplusc.util;

import java.util.regex.Pattern;

/**
 * 描述：字符串工具
 */
public final class StringUtils
{
    private static final Pattern URL_PATTERN = Pattern.compile("^(https?|ftp|file)://\\S+$", Pattern.CASE_INSENSITIVE);

    private StringUtils()
    {
    }

    public static boolean isEmpty(String str)
    {
        return str == null || str.length() == 0;
    }

    /**
     * 空串或只含空白
     */
    public static boolean isBlank(String str)
    {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 转换为整数，失败时返回defaultValue
     */
    public static int toInt(String str, int defaultValue)
    {
        if (isBlank(str))
        {
            return defaultValue;
        }
        try
        {
            // Trimmed first, so " 42 " gives 42; "4.2" or an out-of-range value such as
            // "3000000000" throws and gives the default.
            return Integer.parseInt(str.trim());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    public static int parseInt(String str, int defaultValue)
    {
        return toInt(str, defaultValue);
    }

    public static int parseIntOrDefault(String str, int defaultValue)
    {
        return toInt(str, defaultValue);
    }

    public static double parseDouble(String str, double defaultValue)
    {
        if (isBlank(str))
        {
            return defaultValue;
        }
        try
        {
            // Double.parseDouble also accepts forms such as "1e3", which gives 1000.0.
            return Double.parseDouble(str.trim());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    public static boolean isValidUrl(String url)
    {
        // The string is trimmed before matching, so surrounding spaces are allowed.
        return url != null && URL_PATTERN.matcher(url.trim()).matches();
    }

    /**
     * 去掉号码中的国家码和分隔符，如"+86 138-0013-8000"为"13800138000"
     */
    public static String formatPhoneNumber(String phoneNumber)
    {
        if (phoneNumber == null)
        {
            return null;
        }
        // Only whitespace and hyphens are removed, and before the prefix check, so "0086 138" is
        // seen as starting with 0086; other characters such as brackets stay.
        String number = phoneNumber.replaceAll("[\\s-]", "");
        if (number.startsWith("+86"))
        {
            number = number.substring(3);
        }
        else if (number.startsWith("0086"))
        {
            number = number.substring(4);
        }
        return number;
    }
}
