/*
 * Tests that a path names an existing regular file, so null, empty, missing and directory paths
 * all give false.
 */
package com.obletec.bplusc.util;

import java.io.File;

/**
 * 描述：判断文件是否存在
 */
public final class FileExistUtils
{
    private FileExistUtils()
    {
    }

    /**
     * 路径为空或不是已存在的普通文件时为false
     */
    public static boolean exists(String path)
    {
        if (StringUtils.isEmpty(path))
        {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.isFile();
    }
}
