/*
 * Shows share-progress toasts; each SHARE_TOAST value carries the string resource of its message,
 * read through the application context so no activity is needed.
 */
package com.mitara.notes.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.mitara.notes.NotesApplication;
import com.mitara.notes.R;

public class UINotifyUtils {

    /**
     * Each constant maps to one string resource id, which only showToastForShare reads.
     */
    public enum SHARE_TOAST {
        SHAREING(R.string.toast_sharing),
        SHARED_SUCCESS(R.string.toast_shared_success),
        SHARED_FAILED(R.string.toast_shared_failed),
        LONG_WEIBO_SHARED_FAILED(R.string.toast_long_weibo_shared_failed);

        private final int mTextRes;

        SHARE_TOAST(int textRes) {
            mTextRes = textRes;
        }
    }

    /**
     * Shows the toast of that state; a non-empty extra (an error code) is added to its text.
     */
    public static void showToastForShare(SHARE_TOAST toast, String extra) {
        String text = NotesApplication.getContext().getString(toast.mTextRes);
        if (!TextUtils.isEmpty(extra)) {
            // Example: extra "21327" turns message text T into "T (21327)".
            text = text + " (" + extra + ")";
        }
        // Toast.makeText needs a thread with a Looper, normally the main thread.
        Toast.makeText(NotesApplication.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
