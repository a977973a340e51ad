package com.mitara.notes.markdown;

import java.util.ArrayList;

/**
 * One line of a note: its content without bold markers, and its bold runs.
 */
public class ComplexString {
    private String mContentString;
    private ArrayList<BoldSpec> mBoldSpecs = new ArrayList<BoldSpec>();

    /**
     * The line's full text, markers included; nothing reads it back.
     */
    public void setWidthSpanString(String str) {
    }

    public void setContentString(String str) {
        mContentString = str;
    }

    public String getContentString() {
        return mContentString;
    }

    public void addBoldSpec(BoldSpec spec) {
        mBoldSpecs.add(spec);
    }

    public ArrayList<BoldSpec> getBoldSpecs() {
        return mBoldSpecs;
    }
}
