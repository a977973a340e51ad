package com.mitara.notes.markdown;

import java.util.ArrayList;

/**
 * One line of a note: its full text, its content without bold markers, and its bold runs.
 */
public class ComplexString {
    private String mWidthSpanString;
    private String mContentString;
    private ArrayList<BoldSpec> mBoldSpecs = new ArrayList<BoldSpec>();

    public void setWidthSpanString(String str) {
        mWidthSpanString = str;
    }

    public String getWidthSpanString() {
        return mWidthSpanString;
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
