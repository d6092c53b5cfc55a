package com.mirotra.server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The plugins' requests. data/plugins/plugins.txt lists the plugins ("ID VERSION SUFFIX NAME"); each
 * one's package is the folder data/plugins/ID zipped, which the list request (re)builds as
 * data/files/plugins/ID.SUFFIX (same bytes each time), so the app downloads it by GET /files/....
 * <ul>
 * <li>getPluginList: one &lt;plugin id name url size version/&gt; per plugin; url is
 * "{server}files/plugins/ID.SUFFIX", {server} standing for the server's address.</li>
 * </ul>
 */
final class PluginRequests
{
    /** 1980-01-01, the earliest zip time: the entries' time, so a package's bytes never change. */
    private static final long ZIP_TIME = 315532800000L;

    private PluginRequests()
    {
    }

    /**
     * Appends the reply's elements to body and returns its result code, or -1000 when action is not
     * a plugin request.
     */
    static int handle(String action, Map<String, List<String>> params, StringBuilder body, File data) throws IOException
    {
        if (!"getPluginList".equals(action))
        {
            return -1000;
        }
        File dir = new File(data, "plugins");
        for (String line : Files.readAllLines(new File(dir, "plugins.txt").toPath(), StandardCharsets.UTF_8))
        {
            String[] f = line.trim().split(" ", 4);
            if (f.length < 4 || line.startsWith("#"))
            {
                continue;
            }
            String name = "plugins/" + f[0] + "." + f[2];
            File zip = new File(data, "files/" + name);
            pack(new File(dir, f[0]), zip);
            body.append("<plugin id=\"").append(f[0]).append("\" name=\"").append(StubServer.xml(f[3]))
                    .append("\" url=\"{server}files/").append(name).append("\" size=\"").append(zip.length())
                    .append("\" version=\"").append(f[1]).append("\"/>");
        }
        return 0;
    }

    /** Zips folder's files (paths relative to it) into zip, replacing it whole. */
    private static void pack(File folder, File zip) throws IOException
    {
        zip.getParentFile().mkdirs();
        File part = new File(zip.getPath() + ".part");
        try (OutputStream out = Files.newOutputStream(part.toPath()); ZipOutputStream zout = new ZipOutputStream(out))
        {
            for (File file : files(folder))
            {
                ZipEntry entry = new ZipEntry(folder.toPath().relativize(file.toPath()).toString().replace('\\', '/'));
                entry.setTime(ZIP_TIME);
                zout.putNextEntry(entry);
                zout.write(Files.readAllBytes(file.toPath()));
                zout.closeEntry();
            }
        }
        Files.move(part.toPath(), zip.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /** The plain files under folder, in name order. */
    private static List<File> files(File folder)
    {
        List<File> files = new ArrayList<File>();
        File[] children = folder.listFiles();
        if (children != null)
        {
            Arrays.sort(children);
            for (File child : children)
            {
                if (child.isDirectory())
                {
                    files.addAll(files(child));
                }
                else
                {
                    files.add(child);
                }
            }
        }
        return files;
    }
}
