/*
 * Static helpers shared across the notes app, all without state of their own. The preference
 * helpers go through one private SharedPreferences file, and the paragraph helpers build on
 * getCurrentParagraphStart and getCurrentParagraphEnd, which both read the selection start, so
 * they agree on one paragraph for the same text and cursor.
 */
package com.mitara.notes.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.mitara.notes.NotesApplication;
import com.mitara.notes.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotesUtil {

    /**
     * WXMediaMessage refuses a description longer than this.
     */
    private static final int WEIXIN_DESCRIPTION_MAX_LENGTH = 1024;

    /**
     * Each preference helper reads and writes this one private file through the application
     * context, so every activity sees the same setting.
     */
    private static SharedPreferences getUserPreferences() {
        return NotesApplication.getContext().getSharedPreferences(
                Constants.PrefKeys.USER_SHARED_PREFERENCE, Context.MODE_PRIVATE);
    }

    public static void setMarkdownStatus(boolean enabled) {
        // apply writes to disk in the background but updates the in-memory value at once, so
        // isMarkdownEnabled sees the change straight after.
        getUserPreferences().edit().putBoolean(Constants.PrefKeys.MARKDOWN_SWITCH_KEY, enabled).apply();
    }

    public static boolean isMarkdownEnabled() {
        // Markdown counts as off until the switch has been set once.
        return getUserPreferences().getBoolean(Constants.PrefKeys.MARKDOWN_SWITCH_KEY, false);
    }

    /**
     * Starts the activity with the opening animation, and hands it the closing pair that
     * BaseActivity.finish plays.
     */
    public static void startActivityWithAnimExtra(Activity activity, Intent intent) {
        intent.putExtra(Constants.ExtraKeys.EXTRA_SMARTISAN_ANIM_RESOURCE_ID,
                new int[] { R.anim.fake_anim, R.anim.slide_down_out });
        activity.startActivity(intent);
        // overridePendingTransition has to follow startActivity to apply to this transition; the
        // new activity uses pop_up_in while the current one uses fake_anim.
        activity.overridePendingTransition(R.anim.pop_up_in, R.anim.fake_anim);
    }

    public static String trim(String text) {
        // null becomes the empty string, so callers can test the result without a null check.
        return text == null ? "" : text.trim();
    }

    public static boolean isOpenNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as not open.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void hideKeyBoardForce(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view's window token is used, so the view must be attached to a window for the
        // keyboard to be hidden.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Disables the view for ms milliseconds, so a second tap cannot start the action again.
     */
    public static void lockUserTooFastAction(final View view, long ms) {
        view.setEnabled(false);
        // Example: ms = 500 keeps the view inert for half a second after the first tap, then the
        // posted Runnable enables it again.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, ms);
    }

    public static boolean isTwitterFirst() {
        // Only a default language of "zh" returns false; every other language returns true.
        return !"zh".equals(Locale.getDefault().getLanguage());
    }

    /**
     * The picture keeps the device's signature footer only on the maker's devices.
     */
    public static boolean isFooterNormal(Context context) {
        return ToolsUtil.isSmartisan();
    }

    public static int getCurrentParagraphStart(TextView textView) {
        String text = textView.getText().toString();
        // A selection start of -1, meaning no selection, is treated as position 0.
        int cursor = Math.max(0, textView.getSelectionStart());
        // Searching back from cursor - 1 makes a cursor right after a newline begin a new
        // paragraph; with no earlier newline lastIndexOf gives -1 and the start is 0. Example:
        // "ab\ncd" with cursor 4 finds the newline at 2, so the start is 3.
        return text.lastIndexOf('\n', cursor - 1) + 1;
    }

    public static int getCurrentParagraphEnd(TextView textView) {
        String text = textView.getText().toString();
        int cursor = Math.max(0, textView.getSelectionStart());
        // Searching from the cursor itself makes a cursor right before a newline end the paragraph
        // there; for "ab\ncd" with cursor 1 the end is 2, and with no later newline the text
        // length is used.
        int end = text.indexOf('\n', cursor);
        return end < 0 ? text.length() : end;
    }

    public static String getCurrentParagraph(TextView textView) {
        // The start never passes the end: the start follows the last newline before the cursor,
        // the end is the first newline at or after it.
        return textView.getText().toString().substring(getCurrentParagraphStart(textView),
                getCurrentParagraphEnd(textView));
    }

    public static String getCurrentParagraphBeforeCursor(TextView textView) {
        int cursor = Math.max(0, textView.getSelectionStart());
        // The slice ends at the cursor, e.g. "ab\ncd" with cursor 4 gives "c".
        return textView.getText().toString().substring(getCurrentParagraphStart(textView), cursor);
    }

    public static String getCurrentLineString(TextView textView) {
        // Lines here are paragraphs split on newlines, not the wrapped lines on screen.
        return getCurrentParagraph(textView);
    }

    public static int getCurrentLineStartPos(TextView textView) {
        return getCurrentParagraphStart(textView);
    }

    /**
     * One path under ATT_IMAGE_STORAGE_PATH per image tag, in the order of the tags.
     */
    public static List<String> parseImgSrcs(String content) {
        ArrayList<String> imgs = new ArrayList<String>();
        // A null note gives an empty list, not null.
        if (content == null) {
            return imgs;
        }
        Matcher matcher = Pattern.compile(Constants.ATT_IMAGE_PATTERN_STRING).matcher(content);
        while (matcher.find()) {
            String tag = matcher.group();
            // The source begins after the last occurrence of the src marker in the tag, and the
            // tag's final character is dropped before trimming.
            int start = tag.lastIndexOf(Constants.ATT_IMAGE_TAG_SRC) + Constants.ATT_IMAGE_TAG_SRC.length();
            // The trimmed source is joined to the storage path as it stands, so it is read as a
            // name inside that directory.
            imgs.add(Constants.ATT_IMAGE_STORAGE_PATH + tag.substring(start, tag.length() - 1).trim());
        }
        return imgs;
    }

    /**
     * The length that the 140 limit counts: characters, a surrogate pair counting once.
     */
    public static int getStringLength(String text) {
        // Example: three CJK characters and one emoji give length() 5 but a count of 4 here.
        return text.codePointCount(0, text.length());
    }

    /**
     * A chooser for the intent that leaves out the activities of the removed packages.
     */
    public static Intent createCustomIntent(Context context, Intent target,
            ArrayList<String> removedPackages, CharSequence title) {
        ArrayList<ComponentName> excluded = new ArrayList<ComponentName>();
        // Only activities that resolve the target are checked, so a listed package with no
        // matching activity adds nothing; each excluded activity is named by package and class.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(target, 0)) {
            if (removedPackages.contains(info.activityInfo.packageName)) {
                excluded.add(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            }
        }
        Intent chooser = Intent.createChooser(target, title);
        // The exclusion goes on the chooser intent, not on the target, because the system chooser
        // reads EXTRA_EXCLUDE_COMPONENTS from there; an empty array excludes nothing.
        chooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excluded.toArray(new ComponentName[excluded.size()]));
        return chooser;
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 8192-byte chunks into a buffer that grows as needed, so the whole stream
            // ends up in memory.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            // The finally closes the stream both after a full read and after a read error.
            in.close();
        }
    }

    /**
     * The note as WeChat's description: no markdown tags, cut to the SDK's limit.
     */
    public static String formatWeixinContent(String content) {
        String text = NStringUtils.removeMarkdownTag(content);
        // Markdown is removed first so tags do not use up the limit; a 1500-unit text keeps units
        // 0 to 1023, and one of exactly 1024 is kept whole.
        if (text.length() > WEIXIN_DESCRIPTION_MAX_LENGTH) {
            text = text.substring(0, WEIXIN_DESCRIPTION_MAX_LENGTH);
        }
        return text;
    }
}
