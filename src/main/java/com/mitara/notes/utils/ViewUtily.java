/*
 * Thin wrappers over LayoutInflater and View lookups.
 */
package com.mitara.notes.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtily {
    public static View inflate(LayoutInflater inflater, int layout, ViewGroup root) {
        // attachToRoot is true, so the layout is added to root and the returned view is root
        // itself, not the inflated layout.
        return inflater.inflate(layout, root, true);
    }

    public static View findViewById(View root, int id) {
        return root.findViewById(id);
    }
}
