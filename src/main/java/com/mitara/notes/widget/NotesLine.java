package com.mitara.notes.widget;

import com.mitara.notes.markdown.BoldSpec;

import java.util.ArrayList;

// TODO part B
public class NotesLine {
    public float[] charWidths = new float[0];

    public ArrayList<BoldSpec> getBoldSpecs() {
        return new ArrayList<BoldSpec>();
    }

    public float getLineWidth() {
        return 0;
    }

    public int[] getLineCodePoints() {
        return new int[0];
    }

    public boolean isNeedAdjustStartX() {
        return false;
    }
}
