package com.mitara.notes.widget;

import com.mitara.notes.markdown.BoldSpec;

import java.util.ArrayList;

/**
 * One drawn row of a markdown line after wrapping: its text, its code points with their widths,
 * and its bold runs with start and end relative to this row.
 */
public class NotesLine {
    public float[] charWidths;
    private String mLine;
    private int[] mLineCodePoints;
    private float mLineWidth = 0;
    private boolean mNeedAdjustStartX;
    private ArrayList<BoldSpec> mBoldSpecs = new ArrayList<BoldSpec>();

    /**
     * needAdjustStartX: a wrapped row that starts with the space it was broken at; when the row
     * is justified, MarkdownView hangs that space left of the margin.
     */
    public NotesLine(String line, int[] codePoints, float[] widths, boolean needAdjustStartX) {
        mLine = line;
        mLineCodePoints = codePoints;
        charWidths = widths;
        mNeedAdjustStartX = needAdjustStartX;
        for (float w : widths) {
            mLineWidth += w;
        }
    }

    public void addBoldSpec(BoldSpec spec) {
        mBoldSpecs.add(spec);
    }

    public ArrayList<BoldSpec> getBoldSpecs() {
        return mBoldSpecs;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public int[] getLineCodePoints() {
        return mLineCodePoints;
    }

    public boolean isNeedAdjustStartX() {
        return mNeedAdjustStartX;
    }

    @Override
    public String toString() {
        return mLine;
    }
}
