/*
 * Keeps one process-wide registry of the .ttf files found under a directory and mirrors it into
 * FontFactory. loadFonts rescans the directory, digests and names each new file, records it in two
 * maps that translate between name and file, and drops fonts whose files are gone.
 * releaseResources empties everything and detaches the singleton, so the query methods then report
 * nothing loaded, and the next getInstance builds a fresh manager.
 */
package com.obletec.bplusc.reader.book;

import com.neusoft.html.elements.support.font.FontFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * FontManager
 */
public final class FontManager {
    private List fontFiles = null;
    private FontFileDigester fontRegistry = new FontFileDigester();
    /**
     * nameToFile and fileToName are inverse maps. loadFonts fills and empties them together, so
     * each registered name leads to one file and back.
     */
    private Map nameToFile = new HashMap();
    private Map fileToName = new HashMap();
    private static FontManager instance = null;

    /**
     * Constructor
     */
    private FontManager() {
        this.fontFiles = new ArrayList();
        this.fontRegistry = new FontFileDigester();
    }

    /**
     * getInstance method
     * 
     * @return FontManager
     */
    public static FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    /**
     * loadFonts method
     * 
     * @param dir
     *            Directory
     */
    public synchronized void loadFonts(String dir) {
        List temp = findTtfFiles(new File(dir));
        Iterator iterator = temp.iterator();
        File file;
        while (iterator.hasNext()) {
            file = (File) iterator.next();
            // A file already in fontFiles is skipped, so a rescan does not register it twice. A
            // new file gets a name only when registerFontFile reports that the digest succeeded.
            if (!(this.fontFiles.contains(file)) && registerFontFile(file)) {
                String next = this.fontRegistry.nextFontName();
                this.nameToFile.put(next, file);
                this.fileToName.put(file, next);
                FontFactory.setLocalFont(next, file);
            }
        }
        // Second pass: a file from the previous scan that is missing from this one has its name
        // removed from both maps and from FontFactory.
        iterator = this.fontFiles.iterator();
        while (iterator.hasNext()) {
            file = (File) iterator.next();
            if (!(temp.contains(file))) {
                String name = (String) this.fileToName.get(file);
                this.nameToFile.remove(name);
                FontFactory.removeLocalFont(name);
                this.fileToName.remove(file);
            }
        }
        this.fontFiles.clear();
        // The new listing replaces the old one. A file that failed to digest is kept in it too, so
        // later scans skip that file while it stays in the directory.
        this.fontFiles = temp;
    }

    /**
     * Recursively collects files whose path ends in .ttf in any letter case, such as Font.TTF. A
     * missing path, a non-directory or a null listing yields an empty list.
     */
    private List findTtfFiles(File dirPath) {
        List ttfFiles = new ArrayList();
        if (dirPath.exists() && dirPath.isDirectory()) {
            File[] tempFiles = dirPath.listFiles();
            if (tempFiles != null && tempFiles.length > 0) {
                for (File temp : tempFiles) {
                    if (temp.isDirectory()) {
                        ttfFiles.addAll(findTtfFiles(temp));
                    } else {
                        String path = temp.getAbsolutePath();
                        // i is the last dot in the absolute path. When the only dot is in a folder
                        // name, the suffix looks like ".d/font" and fails the compare.
                        int i = path.lastIndexOf(46);
                        if (i >= 0 && path.substring(i).equalsIgnoreCase(".ttf")) {
                            ttfFiles.add(temp);
                        }
                    }
                }
            }
        }
        return ttfFiles;
    }

    private boolean registerFontFile(File fontFile) {
        boolean reg = false;
        if (fontFile.exists()) {
            try {
                this.fontRegistry.digest(fontFile.getAbsolutePath());
                reg = true;
            } catch (IOException e) {
                reg = false;
            }
        }
        return reg;
    }

    /**
     * releaseResources method
     */
    public void releaseResources() {
        // Only the current singleton detaches itself, so releasing a stale manager leaves a newer
        // one in place.
        if (instance == this) {
            instance = null;
        }
        if (this.fontRegistry != null) {
            this.fontRegistry.release();
            this.fontRegistry = null;
        }
        if (this.nameToFile != null) {
            this.nameToFile.clear();
            this.nameToFile = null;
        }
        if (this.fileToName != null) {
            this.fileToName.clear();
            this.fileToName = null;
        }
        if (this.fontFiles != null) {
            this.fontFiles.clear();
            this.fontFiles = null;
        }

    }

    /**
     * isFontRegistered method
     * 
     * @param name
     *            String
     * @return boolean
     */
    public boolean isFontRegistered(String name) {
        return this.nameToFile != null && this.nameToFile.containsKey(name);
    }

    /**
     * getFontMap method
     * 
     * @return Map
     */
    public Map getFontMap() {
        // Returns the internal map itself, or null after releaseResources.
        return this.nameToFile;
    }

    /**
     * Instance Created or Not
     * 
     * @return boolean
     */
    public static boolean isInstanceCreated() {
        return instance != null;
    }

    /**
     * Font Loaded or Not
     * 
     * @param fontName
     *            font name
     * @return boolean
     */
    public boolean isFontLoaded(String fontName) {
        return this.nameToFile != null && this.nameToFile.containsKey(fontName);
    }

}
