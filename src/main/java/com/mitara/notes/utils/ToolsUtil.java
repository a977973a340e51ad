/*
 * Tells whether Build.MANUFACTURER equals the maker name held in Constants, ignoring case.
 */
package com.mitara.notes.utils;

import android.os.Build;

public class ToolsUtil {
    public static boolean isSmartisan() {
        return Constants.MANUFACTURER_SMARTISAN.equalsIgnoreCase(Build.MANUFACTURER);
    }
}
