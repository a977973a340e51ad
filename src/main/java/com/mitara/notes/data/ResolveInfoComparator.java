/*
 * Counts in a private SharedPreferences file how often each activity was chosen, and sorts entries
 * by those counts in descending order. An activity never chosen counts 0.
 */
package com.mitara.notes.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.util.Comparator;

/**
 * Orders chooser entries by how often each was chosen, the most chosen first.
 */
public class ResolveInfoComparator implements Comparator<ResolveInfo> {
    private static final String CHOSEN_PREFERENCE = "chooser_priority";

    private SharedPreferences mPreferences;

    public ResolveInfoComparator(Context context) {
        mPreferences = getPreferences(context);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(CHOSEN_PREFERENCE, Context.MODE_PRIVATE);
    }

    private static String getKey(ResolveInfo info) {
        // Keyed by package and activity class, so two activities of one package are counted apart.
        return info.activityInfo.packageName + "/" + info.activityInfo.name;
    }

    public static void updateChosenPriority(Context context, ResolveInfo info) {
        SharedPreferences preferences = getPreferences(context);
        String key = getKey(info);
        // apply writes the new count to disk in the background; later reads already see it.
        preferences.edit().putInt(key, preferences.getInt(key, 0) + 1).apply();
    }

    @Override
    public int compare(ResolveInfo a, ResolveInfo b) {
        // b minus a puts higher counts first: with counts 5 for a and 2 for b this gives -3, so a
        // sorts first.
        return mPreferences.getInt(getKey(b), 0) - mPreferences.getInt(getKey(a), 0);
    }
}
