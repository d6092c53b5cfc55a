// Stand-in for the outside speech SDK's voice-resource paths; not the vendor's code.
package com.iflytek.cloud.util;

import android.content.Context;

import java.io.File;

public final class ResourceUtil {
    public enum RESOURCE_TYPE {
        path
    }

    private ResourceUtil() {
    }

    /** The absolute path of a voice resource file. */
    public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
        return new File(path).getAbsolutePath();
    }
}
