/*
 * Holds one error-code prefix and one base number; every other field is an alias of one of them.
 * An error code is the prefix followed by the base plus an offset, so offset 7 gives "C" followed
 * by 1007.
 */
package com.obletec.bplusc.util;

/**
 * 描述：错误编号的组成。编号为前缀加上基数与各处偏移之和，如 ERROR_PREFIX + (ERROR_BASE + 7)。
 * 各模块的代码以不同的名字读取同一个前缀和同一个基数，这些名字都指向下面两个值。
 */
public final class AppConstants
{
    /** 客户端错误编号前缀 */
    public static final String ERROR_PREFIX = "C";

    /** 错误编号基数 */
    public static final int ERROR_BASE = 1000;

    /**
     * These aliases are compile-time constants, inlined into the classes that read them, so
     * changing ERROR_PREFIX requires recompiling those classes.
     */
    public static final String ERROR_CODE_PREFIX = ERROR_PREFIX;
    public static final String SERVICE_ERROR_PREFIX = ERROR_PREFIX;
    public static final String ERROR_MODULE_CODE = ERROR_PREFIX;
    public static final String LOG_PREFIX = ERROR_PREFIX;
    public static final String errorPrefix = ERROR_PREFIX;
    public static final String errorCodePrefix = ERROR_PREFIX;
    public static final String errorModule = ERROR_PREFIX;
    public static final String messageIdPrefix = ERROR_PREFIX;
    public static final String moduleId = ERROR_PREFIX;
    public static final String appChannel = ERROR_PREFIX;

    /**
     * Integer aliases of ERROR_BASE, inlined the same way.
     */
    public static final int ERROR_CODE_BASE = ERROR_BASE;
    public static final int ERROR_OFFSET = ERROR_BASE;
    public static final int LOGIN_ERROR_BASE = ERROR_BASE;
    public static final int LOG_CODE_BASE = ERROR_BASE;
    public static final int errorBase = ERROR_BASE;
    public static final int errorCodeBase = ERROR_BASE;
    public static final int codeBase = ERROR_BASE;
    public static final int moduleCode = ERROR_BASE;
    public static final int bookMarkErrorCode = ERROR_BASE;
    public static final int messageIdSuffix = ERROR_BASE;

    private AppConstants()
    {
    }
}
