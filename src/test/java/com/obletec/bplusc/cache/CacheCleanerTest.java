/*
 * Checks that CacheCleaner.deleteOld empties a temporary folder of files older than MAX_AGE,
 * including one in a subfolder, while it keeps both a path named in the keep set and a recent
 * file.
 */
package com.obletec.bplusc.cache;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Collections;

public class CacheCleanerTest
{
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void onlyOldFilesThatNothingKeepsAreDeleted() throws Exception
    {
        // MAX_AGE plus sixty seconds in the past, so every file stamped with this time is clearly
        // past the limit rather than on its edge.
        long old = System.currentTimeMillis() - CacheCleaner.MAX_AGE - 60000;
        File oldOrphan = dir.newFile("a.jpg");
        oldOrphan.setLastModified(old);
        File oldKept = dir.newFile("cover.jpg");
        oldKept.setLastModified(old);
        File oldNested = new File(dir.newFolder("chapters"), "c1.txt");
        oldNested.createNewFile();
        oldNested.setLastModified(old);
        File fresh = dir.newFile("fresh.jpg");

        // The keep set holds the kept file's getPath string.
        CacheCleaner.deleteOld(dir.getRoot(), Collections.singleton(oldKept.getPath()));

        // Joining the four exists() flags into one string shows them all in a single failure
        // message, in the order orphan, kept, nested, fresh.
        assertEquals("false true false true",
                oldOrphan.exists() + " " + oldKept.exists() + " " + oldNested.exists() + " " + fresh.exists());
    }
}
