// Stand-in for the outside reading engine's font registry; not the vendor's code.
package com.neusoft.html.elements.support.font;

import android.graphics.Typeface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class FontFactory {
    private static final Map<String, File> FILES = new HashMap<>();
    private static final Map<String, Typeface> FACES = new HashMap<>();

    private FontFactory() {
    }

    public static synchronized void setLocalFont(String name, File file) {
        FILES.put(name, file);
        FACES.remove(name);
    }

    public static synchronized void removeLocalFont(String name) {
        FILES.remove(name);
        FACES.remove(name);
    }

    /** The font registered under name, else the system family of that name (the default one for others). */
    public static synchronized Typeface getTypeface(String name) {
        File file = FILES.get(name);
        if (file == null) {
            return Typeface.create(name, Typeface.NORMAL);
        }
        Typeface face = FACES.get(name);
        if (face == null) {
            try {
                face = Typeface.createFromFile(file);
            } catch (RuntimeException ex) {
                face = Typeface.DEFAULT;
            }
            FACES.put(name, face);
        }
        return face;
    }
}
