/*
 * Public holder for one note's id, title, text, image flag, line count.
 */
package com.mitara.notes.data;

public class NotesData {
    public long mId;
    public String mTitle;
    public String mDetail;
    public boolean mContainsImg;
    public int mLineCount;
}
