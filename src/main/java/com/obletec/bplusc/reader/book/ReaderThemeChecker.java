package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.ui.ThemeColors;

/**
 * The reading themes are 0 to 4 (day) and 5 (night), as in ThemeColors.
 */
public final class ReaderThemeChecker {
    private ReaderThemeChecker() {
    }

    public static boolean isValidTheme(int theme) {
        return theme >= 0 && theme < ThemeColors.backgroundColors.length;
    }
}
