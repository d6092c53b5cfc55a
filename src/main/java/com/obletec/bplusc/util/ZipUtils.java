/*
 * Extracts a zip archive entry by entry from one ZipInputStream into a target directory, creating
 * directories as needed and reusing one buffer for every copy; any IOException ends the whole run
 * with false.
 */
package com.obletec.bplusc.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 描述：zip包的解压
 */
public final class ZipUtils
{
    private static final String TAG = "ZipUtils";

    private ZipUtils()
    {
    }

    /**
     * 把zipPath解压到destDir（按包内的相对路径，没有的目录自动建立）。overwrite为false时已有的文件不动。
     * 包内路径跑出destDir的项不解压。返回是否全部解压成功；包里一项也没有时算失败
     */
    public static boolean unzip(String zipPath, String destDir, boolean overwrite)
    {
        File dest = new File(destDir);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath)))
        {
            // The trailing separator stops a sibling directory such as "out2" from passing the
            // prefix test for "out".
            String root = dest.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            boolean found = false;
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry())
            {
                found = true;
                File file = new File(dest, entry.getName());
                // Canonical paths resolve ".." parts, so a name like "../x" lands outside root and
                // is skipped.
                if (!file.getCanonicalPath().startsWith(root))
                {
                    Logger.warn(TAG, "skipped " + entry.getName());
                    continue;
                }
                if (entry.isDirectory())
                {
                    file.mkdirs();
                    continue;
                }
                if (file.exists() && !overwrite)
                {
                    continue;
                }
                // Needed for entries whose folders have no entry of their own in the archive.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file))
                {
                    // read returns -1 at the end of the current entry, so copy stops there and the
                    // loop moves on to the next entry.
                    copy(in, out, buffer);
                }
            }
            return found;
        }
        catch (IOException e)
        {
            // Files written before the failure stay on disk.
            Logger.error(TAG, "unzip " + zipPath + " failed", e);
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException
    {
        for (int n = in.read(buffer); n != -1; n = in.read(buffer))
        {
            out.write(buffer, 0, n);
        }
    }
}
