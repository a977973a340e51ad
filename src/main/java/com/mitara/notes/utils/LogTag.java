/*
 * Forwards debug messages to android.util.Log under a tag the caller gives, with no filtering.
 */
package com.mitara.notes.utils;

import android.util.Log;

public class LogTag {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
