/*
 * Holds five public static int arrays of fixed values, each exposed for callers to read by index.
 */
package com.mirotra.client;

public final class ResourceIds {
    /**
     * Only the array references are final; any code can still overwrite an element, and every
     * reader then sees the changed value.
     */
    public static final int[] themeAttrs = {2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986, 2130771987};
    public static final int[] dialogAttrs = {2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995};
    public static final int[] viewAttrs = {2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975};
    public static final int[] indicatorAttrs = {2130771996, 2130771997, 2130771998};
    public static final int[] launcherAttrs = {2130771968};
}
