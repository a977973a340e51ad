package com.mitara.notes.share.webpage;

import java.util.ArrayList;

/**
 * One note as the web-page service takes it: title, text, markdown flag (1 or 0) and the paths of
 * its images.
 */
public class WebPage {
    private String mTitle;
    private String mContent;
    private int mIsMarkdown;
    private ArrayList<String> mImgs;

    public WebPage(String title, String content, int isMarkdown, ArrayList<String> imgs) {
        mTitle = title;
        mContent = content;
        mIsMarkdown = isMarkdown;
        mImgs = imgs;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

    public int getIsMarkdown() {
        return mIsMarkdown;
    }

    public ArrayList<String> getImgs() {
        return mImgs;
    }
}
