/*
 * Logs under the fixed tag "Notes": debug messages only when DEBUG is true, while errors and
 * warnings are written each time.
 */
package com.mitara.notes.utils;

import android.util.Log;

public class NotesDebug {
    /**
     * A compile-time constant; while it is false, the body of d never runs and debug text is
     * dropped.
     */
    public static final boolean DEBUG = false;
    private static final String TAG = "Notes";

    public static void d(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    public static void log(String msg, Throwable t) {
        Log.w(TAG, msg, t);
    }
}
