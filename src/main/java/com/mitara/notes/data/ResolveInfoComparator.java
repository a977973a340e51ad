package com.mitara.notes.data;

import android.content.Context;
import android.content.pm.ResolveInfo;

import java.util.Comparator;

// TODO part C
public class ResolveInfoComparator implements Comparator<ResolveInfo> {
    public static void updateChosenPriority(Context context, ResolveInfo info) {
    }

    @Override
    public int compare(ResolveInfo a, ResolveInfo b) {
        return 0;
    }
}
